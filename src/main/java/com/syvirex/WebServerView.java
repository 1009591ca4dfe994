/*
 * Screen with one button that starts and stops a WebServer and shows the address it can be reached
 * on. _srv being null means stopped: the button handler and the back handler both branch on it.
 * Going back while the server runs asks for confirmation, and stops the server before switching to
 * SelectSaveView.
 */
package com.syvirex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class WebServerView extends FragmentBase implements View.OnClickListener {

    private Button _startStop;
    private TextView _info;
    private WebServer _srv;

    @Override
    public int GetViewResource() {
        return R.layout.wsrv;
    }

    @Override
    public void Load() {

        _startStop = (Button) GetView(R.id.startstopWS);
        _startStop.setOnClickListener(this);

        _info = (TextView) GetView(R.id.WSinfo);

    }

    @Override
    public void OnBack() {
        if (_srv != null) {
            AlertDialog.Builder bd = new AlertDialog.Builder(Activity);
            bd.setTitle("Are you sure?");
            bd.setMessage("The web server is still running, are you sure want to go back?");
            bd.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Open connections are closed before stop, and _srv is cleared so the fragment
                    // no longer holds the stopped server.
                    _srv.closeAllConnections();
                    _srv.stop();
                    _srv = null;

                    Activity.ChangeFragment(new SelectSaveView());
                }
            });
            bd.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing "No" stays on this screen with the server still running.
                    dialog.dismiss();
                }
            });
            bd.show();
        } else
            Activity.ChangeFragment(new SelectSaveView());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.startstopWS) {
            if (_srv == null) {
                try {
                    // If the constructor throws, the assignment never happens, so _srv stays null
                    // and the labels keep showing the stopped state.
                    _srv = new WebServer();
                    // The port in this text is fixed at 8080 and is not read from the server
                    // object.
                    _info.setText("Server running on: http://" + Utils.getIPAddress(true) + ":8080");
                    _startStop.setText("Stop server");
                } catch (Exception e) {
                    Toast.makeText(Activity, "Failed to start: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                // Clearing _srv after stopping lets the next click create a fresh server, and lets
                // OnBack leave without asking.
                _srv.closeAllConnections();
                _srv.stop();
                _srv = null;
                _info.setText("Server running on: -");
                _startStop.setText("Start server");
            }
        }
    }
}
