package com.syvirex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Moves the slot saves (Vault1.sav to Vault3.sav in SelectSaveView.GetSaveFolder()) between the
 * phone and a browser. GET / answers the page, GET /VaultN.sav sends that save, and a POST of the
 * page's form (field "slot" 1 to 3, file field "file") writes the upload over that slot.
 */
public class WebServer extends NanoHTTPD {
	
	/**
	 * Listens on port 8080 of every interface and starts at once; a port in use throws.
	 */
	public WebServer() throws IOException {
		super(8080);
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
	}
	
	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		
		if(session.getMethod() == Method.POST)
			return Upload(session);
		
		if(uri.equals("/"))
			return newFixedLengthResponse(Page(""));
		
		if(uri.matches("/Vault[1-3]\\.sav")) {
			File file = new File(SelectSaveView.GetSaveFolder(), uri.substring(1));
			if(file.exists()) {
				try {
					Response r = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
					r.addHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
					return r;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
	}
	
	/**
	 * An empty upload or a slot other than 1 to 3 is refused and nothing is written.
	 */
	private Response Upload(IHTTPSession session) {
		try {
			Map<String, String> files = new HashMap<String, String>();
			session.parseBody(files);
			
			List<String> slot = session.getParameters().get("slot");
			if(slot == null || !slot.get(0).matches("[1-3]"))
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Invalid slot");
			
			// parseBody keeps the upload in a temporary file that is deleted after the answer.
			String tmp = files.get("file");
			if(tmp == null || new File(tmp).length() == 0)
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "No file uploaded");
			
			File folder = SelectSaveView.GetSaveFolder();
			folder.mkdirs();
			String name = "Vault" + slot.get(0) + ".sav";
			Utils.copy(new File(tmp), new File(folder, name));
			return newFixedLengthResponse(Page("<p>Uploaded to " + name + "</p>"));
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Upload failed: " + e.getMessage());
		}
	}
	
	private String Page(String message) {
		StringBuilder sb = new StringBuilder("<html><body>" + message + "<h3>Saves</h3>");
		File folder = SelectSaveView.GetSaveFolder();
		for(int x = 1; x <= 3; x++) {
			String name = "Vault" + x + ".sav";
			if(new File(folder, name).exists())
				sb.append("<p><a href=\"/" + name + "\">" + name + "</a></p>");
		}
		sb.append("<h3>Upload</h3><form method=\"post\" action=\"/\" enctype=\"multipart/form-data\">");
		sb.append("<select name=\"slot\"><option value=\"1\">Vault1.sav</option><option value=\"2\">Vault2.sav</option><option value=\"3\">Vault3.sav</option></select> ");
		sb.append("<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"Upload\"></form></body></html>");
		return sb.toString();
	}
}
