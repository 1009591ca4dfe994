/*
 * Edits the vault's stored resource counts. There are seven text fields, each paired with a seek
 * bar and a key under vault.storage.resources at the same index. Load fills fields and bars from
 * the JSON and wires each field and bar to mirror the other, with _suspendLayout keeping text set
 * by code from pushing back into the bars. CanGoBack checks each field, writes changed values into
 * the JSON, sets EditView.VaultModified and returns the main edit view, or returns null to stay on
 * a negative value.
 */
package com.syvirex;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;

public class EditBasicResources extends EditViewBase
{
	/**
	 * The inputs, seeks, _names and _jsonNames arrays line up by index; reorder one without the
	 * others and fields get matched to the wrong keys.
	 */
	private EditText[] _inputs;
	private SeekBar[] _seeks;
	/**
	 * True while code sets field text, so afterTextChanged leaves the bars alone.
	 */
	private boolean _suspendLayout = false;
	private String[] _names, _jsonNames;
	private JSONObject _storage;
	@Override
	public int GetViewResource()
	{
		return R.layout.edit_basic_res;
	}

	@Override
	public void Load() throws Exception
	{
		_inputs = new EditText[]{  (EditText)GetView( R.id.tbResCaps ),
									(EditText)GetView( R.id.tbResFood ),
									(EditText)GetView( R.id.tbResEnergy ),
									(EditText)GetView( R.id.tbResWater ),
									(EditText)GetView( R.id.tbResStimpacks ),
									(EditText)GetView( R.id.tbResRadaways ),
									(EditText)GetView( R.id.tbResQuantum )
		};
		
		_seeks = new SeekBar[]{ (SeekBar)GetView( R.id.seekCaps ),
								(SeekBar)GetView( R.id.seekFood ),
								(SeekBar)GetView( R.id.seekEnergy ),
								(SeekBar)GetView( R.id.seekWater ),
								(SeekBar)GetView( R.id.seekStimpacks ),
								(SeekBar)GetView( R.id.seekRadAways ),
								(SeekBar)GetView( R.id.seekQuantum )
		};

		// Only the last field hides the soft keyboard, and only on an Enter key event. Actions
		// that come without a key event return false and get the default handling.
		_inputs[ _inputs.length - 1 ].setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if( keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER )
				{
					InputMethodManager in = (InputMethodManager)Activity.getSystemService( Context.INPUT_METHOD_SERVICE );
					in.hideSoftInputFromWindow( textView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
					return true;
				}
				return false;
			}
		} );
		for(  int x = 0; x < _inputs.length; x++ )
		{
			final int idx = x;
			_inputs[x].addTextChangedListener( new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{
					if( !_suspendLayout )
					{
						String t = _inputs[ idx ].getText().toString();
						int val = 0;
						// An empty field moves the bar to 0. A value over the bar's maximum pins
						// the bar there, so 5000 on a bar with max 999 shows 999 while the field
						// keeps 5000.
						if( t.length() > 0 )
							val = Integer.valueOf( t );
						if( val > _seeks[ idx ].getMax() )
							_seeks[ idx ].setProgress( _seeks[ idx ].getMax() );
						else
							_seeks[ idx ].setProgress( val );
					}
				}
			});
			_seeks[x].setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only user drags write text, because setProgress calls from code report
					// fromUser as false, so the two listeners do not loop.
					if( fromUser )
					{
						// The flag brackets setText so the watcher skips this change instead of
						// setting the bar again.
						_suspendLayout = true;
						_inputs[idx].setText( String.valueOf( progress ) );
						_suspendLayout = false;
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			} );
		}
		
		_names = new String[]{ "caps", "food", "energy", "water", "stimpack", "radaway", "nuka quantum" };
		_jsonNames = new String[]{ "Nuka", "Food", "Energy", "Water", "StimPack", "RadAway", "NukaColaQuantum" };

		_storage = Vault.getJSONObject( "vault" ).getJSONObject( "storage" ).getJSONObject( "resources" );
		
		// Suspended while loading, because this loop sets the bars itself and the watchers would
		// repeat that work.
		_suspendLayout = true;
		for(  int x = 0; x < _inputs.length; x++ )
		{
			_inputs[x].setFilters( new InputFilter[]{ new InputFilterMinMax( 0, Integer.MAX_VALUE ) } );
			// The input type equals the decimal flag only when that flag is the only bit set. Such
			// fields are read and saved as doubles, the rest as ints.
			if( _inputs[x].getInputType() == InputType.TYPE_NUMBER_FLAG_DECIMAL )
			{
				Double d = _storage.getDouble( _jsonNames[ x ] );
				_inputs[x].setText( String.valueOf( d ) );
				// A stored value above the bar maximum pins the bar at the maximum, while the
				// field shows the full value.
				_seeks[ x ].setProgress( d > _seeks[ x ].getMax() ? _seeks[ x ].getMax() : d.intValue() );
			}
			else
			{
				int val = _storage.getInt( _jsonNames[ x ] );
				_inputs[x].setText( String.valueOf( val ) );
				_seeks[ x ].setProgress( val > _seeks[ x ].getMax() ? _seeks[ x ].getMax() : val );
			}
		}

		_suspendLayout = false;
		Button btn = (Button)GetView( R.id.btnBasicMax );
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// setText runs with _suspendLayout false, so each field's watcher then moves its
				// bar to the maximum as well.
				for(  int x = 0; x < _seeks.length; x++ )
					_inputs[x].setText( String.valueOf( _seeks[ x ].getMax() ) );
			}
		} );
	}

	@Override
	public EditViewBase CanGoBack() throws Exception
	{
		// Stops at the first negative value with a toast and returns null. Fields before it have
		// already been written into the JSON, and later ones are not.
		for(  int x = 0; x < _inputs.length; x++ )
		{
			double val;
			// An empty field counts as 0, as its bar shows.
			String t = _inputs[x].getText().length() > 0 ? _inputs[x].getText().toString() : "0";
			if( _inputs[x].getInputType() == InputType.TYPE_NUMBER_FLAG_DECIMAL )
			{
				val = Double.valueOf( t );
				if( val < 0.0 )
				{
					MakeShortToast("Invalid " + _names[x] + " value! It must be positive!");
					return null;
				}
				double v = _storage.getDouble((_jsonNames[x]));
				// Only changed values are written, so saving without edits leaves VaultModified as
				// it was.
				if( v != val )
				{
					_storage.put( _jsonNames[ x ], val );
					EditView.VaultModified = true;
				}
			}
			else
			{
				// Integer.valueOf throws NumberFormatException on text that is not an int, and the
				// exception leaves CanGoBack through its throws clause.
				val = Integer.valueOf( t );
				if( val < 0.0 )
				{
					MakeShortToast("Invalid " + _names[x] + " value! It must be positive!");
					return null;
				}
				int v = _storage.getInt( _jsonNames[ x ] );
				if( v != val )
				{
					_storage.put( _jsonNames[ x ], (int)val );
					EditView.VaultModified = true;
				}
			}

		}
		return new EditMainView();
	}
}
