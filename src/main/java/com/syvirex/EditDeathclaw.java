/*
 * Offers two actions on the vault's emergencyData. One replaces it with an inactive object, and
 * the other sets hp to 5 on every listed deathclaw. A successful action sets
 * EditView.VaultModified and confirms with a toast. A JSON error is printed and shown as a failure
 * toast, with no rethrow.
 */
package com.syvirex;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditDeathclaw extends EditViewBase implements View.OnClickListener
{

	@Override
	public int GetViewResource()
	{
		return R.layout.edit_deathclaw;
	}

	@Override
	public void Load() throws Exception
	{
		SetClick( R.id.btnDcKAll, this );
		SetClick( R.id.btnDcWeak, this );
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.btnDcKAll:
				try
				{
					JSONObject em = Vault.getJSONObject( "vault" ).getJSONObject( "emergencyData" );
					// The new object keeps only randomEventTaskId and active = false. Every other
					// key of the old object, including any deathclaw data, is dropped.
					JSONObject newObj = new JSONObject();
					newObj.put( "randomEventTaskId", em.getInt( "randomEventTaskId" ) );
					newObj.put( "active", false );
					Vault.getJSONObject( "vault" ).put( "emergencyData", newObj );
					EditView.VaultModified = true;
					MakeShortToast( "Deathclaws removed!" );
				}
				catch( Exception e )
				{
					e.printStackTrace();
					MakeShortToast( "Failed :/" );
				}
				break;
			case R.id.btnDcWeak:
				try
				{
					JSONObject em = Vault.getJSONObject("vault").getJSONObject("emergencyData");
					// isNull is true both for a missing key and for an explicit JSON null.
					if( em.isNull( "deathclaw" ) )
					{
						MakeShortToast( "No Deathclaws to edit!" );
					}
					else
					{
						JSONObject dc = em.getJSONObject("deathclaw");
						if( dc.isNull( "deathclaws" ) )
						{
							MakeShortToast( "No Deathclaws to edit!" );
						}
						else
						{
							JSONArray dcs = dc.getJSONArray("deathclaws");
							for( int x = 0; x < dcs.length(); x++ )
							{
								JSONObject o = dcs.getJSONObject( x );
								o.put( "hp", 5 );
							}
							// Set even when the array is empty. The loop then does nothing, but
							// the flag and the toast still follow.
							EditView.VaultModified = true;
							MakeShortToast( "Deathclaws now have 5 health!" );
						}
					}
				}
				catch( Exception e )
				{
					e.printStackTrace();
					MakeShortToast( "Failed :/" );
				}
				break;
		}
	}
}
