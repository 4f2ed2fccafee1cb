/*
 * Offers four database actions (restore, clean, export, import) as buttons; each finishes the
 * activity after setting a distinct result code, 81 to 84, both as the result code and as the
 * "res" extra. The caller tells the actions apart by that code; this activity does no database
 * work itself.
 */
package com.myapp.sqview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class CPopupDB extends Activity
{
   	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupdb);
        Button buttonok = (Button) findViewById(R.id.btnrestore);
        buttonok.setOnClickListener(new View.OnClickListener()
        {
   		@Override
   		public void onClick(View v)
   		{
			Intent data = new Intent();
			data.putExtra("res", 81 ); 
			// An activity embedded in a parent has a non-null getParent, and its result must be
			// set on the parent to reach the caller.
			if (getParent() == null)
			{
				setResult(81, data);
			} 
			else
			{
				getParent().setResult(81, data);
			}
   			finish();
   		}
        });

        buttonok = (Button) findViewById(R.id.btnclean);
        buttonok.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		
      			Intent data = new Intent();
    			data.putExtra("res", 82 ); 
    			if (getParent() == null)
    			{
    				setResult(82, data);
    			} 
    			else
    			{
    				getParent().setResult(82, data);
    			}
        		finish();
        	}
        });

        buttonok = (Button) findViewById(R.id.btnexport);
        buttonok.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		Intent data = new Intent();
    			data.putExtra("res", 83 ); 
    			if (getParent() == null)
    			{
    				setResult(83, data);
    			} 
    			else
    			{
    				getParent().setResult(83, data);
    			}
        		finish();
        	}
        });

        buttonok = (Button) findViewById(R.id.btnimport);
        buttonok.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		Intent data = new Intent();
    			data.putExtra("res", 84 ); 
    			if (getParent() == null)
    			{
    				setResult(84, data);
    			} 
    			else
    			{
    				getParent().setResult(84, data);
    			}
        		finish();
        	}
        });
	}
}
