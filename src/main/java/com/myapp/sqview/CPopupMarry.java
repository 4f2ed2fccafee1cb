/*
 * Lets the user edit a "marry" text: the field starts with the "para1" extra, and OK returns the
 * edited text as the "marrypath" extra with RESULT_OK, set on the parent when embedded.
 */
package com.myapp.sqview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class CPopupMarry extends Activity
{
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupmarry);
        final EditText edittext = (EditText) findViewById(R.id.edittext);
        Button buttonok = (Button) findViewById(R.id.btnok);
    	Bundle extras = getIntent().getExtras();
    	// Callers must start this with extras; with none, getExtras returns null and this line
    	// throws.
    	edittext.setText(extras.getString("para1"));
    	
    	buttonok.setOnClickListener(new View.OnClickListener()
        {
	    	@Override
	    	public void onClick(View v)
	    	{
		        Intent data = new Intent();
		        data.putExtra("marrypath", edittext.getText().toString() ); 
		        
		        if (getParent() == null)
				{
					setResult(RESULT_OK, data);
				} 
				else
				{
					getParent().setResult(RESULT_OK, data);
				}
	    		
	    		finish();
	    	}
        });
	}
}
