/*
 * Shows the popup layout as a dialog-like activity: the OK button finishes it, and tapping the
 * text4 view opens a fixed web address in whatever app handles ACTION_VIEW.
 */
package com.myapp.sqview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class CPopup extends Activity
{
   	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        Button buttonok = (Button) findViewById(R.id.btnok);
        buttonok.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		finish();
        	}
        });
        
        TextView link = (TextView)findViewById(R.id.text4);
        link.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
				Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
                		Uri.parse("http://www.example-site.example"));
				startActivity(i);
        	}
        });
	}
}
