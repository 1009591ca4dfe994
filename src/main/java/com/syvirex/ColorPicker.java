/*
 * Builds a colour from three seek bars capped at 255 and shows the numbers and a preview swatch.
 * Every bar change runs UpdateColor, which rewrites the three labels and the swatch from the bars'
 * current progress, so the display never holds state of its own. SetColor splits a packed colour
 * into its red, green and blue bytes. Alpha is dropped, and GetColor always yields an opaque
 * colour. The listener is called only from the Select button, and then before the dialog closes.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour with one 0 to 255 bar for red, green and blue. Select hands Color.rgb of the
 * bars to the listener and closes; Cancel only closes.
 */
public class ColorPicker extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	public interface OnDoneListener {
		void Done(int color);
	}
	
	private OnDoneListener _l;
	private SeekBar _red, _green, _blue;
	private TextView _redText, _greenText, _blueText;
	private View _colorView;
	
	public ColorPicker(Context context, OnDoneListener l) {
		super(context);
		_l = l;
		
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.color_picker);
		_red = (SeekBar) super.findViewById(R.id.sbColorRed);
		_green = (SeekBar) super.findViewById(R.id.sbColorGreen);
		_blue = (SeekBar) super.findViewById(R.id.sbColorBlue);
		_redText = (TextView) super.findViewById(R.id.tvColorRed);
		_greenText = (TextView) super.findViewById(R.id.tvColorGreen);
		_blueText = (TextView) super.findViewById(R.id.tvColorBlue);
		_colorView = super.findViewById(R.id.colorView);
		// Each channel is a byte, so a maximum of 255 lets the bar cover the full range Color.rgb
		// accepts.
		_red.setMax(255);
		_green.setMax(255);
		_blue.setMax(255);
		_red.setOnSeekBarChangeListener(this);
		_green.setOnSeekBarChangeListener(this);
		_blue.setOnSeekBarChangeListener(this);
		super.findViewById(R.id.btnColorSelect).setOnClickListener(this);
		super.findViewById(R.id.btnColorCancel).setOnClickListener(this);
		// No change event has fired yet, so the labels and swatch are filled here for the bars'
		// starting values.
		UpdateColor();
	}
	
	public void SetColor(int color) {
		_red.setProgress(Color.red(color));
		_green.setProgress(Color.green(color));
		_blue.setProgress(Color.blue(color));
		// A bar already at its value calls no listener, so the texts and preview are set here.
		UpdateColor();
	}
	
	private int GetColor() {
		// Example: bars at 255, 128 and 0 give 0xFFFF8000, with alpha fixed at 255.
		return Color.rgb(_red.getProgress(), _green.getProgress(), _blue.getProgress());
	}
	
	private void UpdateColor() {
		_redText.setText(String.valueOf(_red.getProgress()));
		_greenText.setText(String.valueOf(_green.getProgress()));
		_blueText.setText(String.valueOf(_blue.getProgress()));
		_colorView.setBackgroundColor(GetColor());
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnColorSelect:
			_l.Done(GetColor());
			super.dismiss();
			break;
		case R.id.btnColorCancel:
			super.dismiss();
			break;
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires for both user drags and setProgress calls, so SetColor's changes also reach the
		// display.
		UpdateColor();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
