/*
 * Lists the dweller templates from ItemDB, legendary ones first and rare ones after, next to a
 * level field. It hands the tapped template and the entered level to the caller's OnSelect
 * callback, then closes. Each row is inflated from a layout, shows the name and the S, P, E, C, I,
 * A and L values, and carries its DwellerPrototype as its view tag, which onClick reads back. A
 * button fills in level 50, and Maximize stretches the window to fill its parent.
 */
package com.syvirex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DwellerPickDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Called once for each successful pick, with the level already parsed from the field.
	 */
	public interface OnSelect
	{
		void OnDwellerSelect( DwellerPrototype item, int lvl );
	}
	
	private OnSelect _l;
	private EditText _lvl;
	public DwellerPickDialog(Context context, OnSelect l)
	{
		super( context );
		_l = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.setContentView( R.layout.dw_picker );
		_lvl = (EditText)super.findViewById( R.id.etDwLvl );
		// InputFilterMinMax receives the bounds 1 and 50 for the typed level.
		_lvl.setFilters( new InputFilter[]{ new InputFilterMinMax(1, 50) } );
		Button btn = (Button)findViewById( R.id.btnPick50 );
		btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_lvl.setText( "50" );
			}
		} );
		LinearLayout ll = (LinearLayout)findViewById( R.id.dwSelectList );
		TextView tv = new TextView( super.getContext() );
		tv.setTextSize( 22 );
		tv.setText( "Legendary:" );
		ll.addView( tv );
		LayoutInflater li = super.getLayoutInflater();
		for( int x = 0; x < ItemDB.LegendaryDwellers.size(); x++ )
		{
			View v = li.inflate( R.layout.list_item, null, false );
			DwellerPrototype p = ItemDB.LegendaryDwellers.get( x );
			((TextView)v.findViewById( R.id.listItemName )).setText( p.Name + " " + p.LastName );
			((TextView)v.findViewById( R.id.listItemDesc )).
					setText( "Legendary, S: " + p.S + " P: " + p.P + " E: " + p.E + " C: " + p.C + " I: " + p.I + 
							 " A: " + p.A + " L: " + p.L );
			// Row taps go to this dialog's onClick. The tag set next tells it which template was
			// tapped.
			v.setOnClickListener( this );
			v.setTag( p );
			// The row view is the parent here, so the spacer goes inside each row and every entry
			// carries its own gap.
			li.inflate( R.layout.item_spacer, (ViewGroup)v );
			ll.addView( v );
		}
		// One extra spacer after the legendary block separates it from the Rare heading.
		li.inflate( R.layout.item_spacer, ll );
		tv = new TextView( super.getContext() );
		tv.setTextSize( 22 );
		tv.setText( "Rare:" );
		ll.addView( tv );

		for( int x = 0; x < ItemDB.RareDwellers.size(); x++ )
		{
			View v = li.inflate( R.layout.list_item, null, false );
			DwellerPrototype p = ItemDB.RareDwellers.get( x );
			((TextView)v.findViewById( R.id.listItemName )).setText( p.Name + " " + p.LastName );
			((TextView)v.findViewById( R.id.listItemDesc )).
							setText( "Rare, S: " + p.S + " P: " + p.P + " E: " + p.E + " C: " + p.C + " I: " + p.I +
											 " A: " + p.A + " L: " + p.L );
			v.setOnClickListener( this );
			v.setTag( p );
			li.inflate( R.layout.item_spacer, (ViewGroup)v );
			ll.addView( v );
		}
	}
	
	/**
	 * Copies the current window attributes and overrides only width and height, so the other
	 * attributes keep their values.
	 */
	public void Maximize()
	{
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom( getWindow().getAttributes() );
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes( lp );
	}

	@Override
	public void onClick(View v)
	{
		// An empty level field picks nothing and keeps the dialog open.
		if( _lvl.getText().length() == 0 )
		{
			Toast.makeText( getContext(), "Enter a level first!", Toast.LENGTH_SHORT ).show();
			return;
		}
		// The check above keeps an empty string away from Integer.valueOf. The tag is the
		// DwellerPrototype stored while the rows were built.
		_l.OnDwellerSelect( (DwellerPrototype)v.getTag(), Integer.valueOf( _lvl.getText().toString() ) );
		// Dismisses only after the callback returns, so the callback runs while the dialog is
		// still showing.
		super.dismiss();
	}
}
