/*
 * Asks for a new group name and passes it on to CreateGroupActivity. A non-empty name is sent as
 * the "GROUPNAME" extra and this screen finishes. An empty one brings up an alert, and the back
 * image simply closes the screen.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrara.ccd.R;

import org.talrara.ccd.androidclient.util.Utils;

public class NewGroupActivity extends Activity {

	String GroupName;
	private Button NEXT_BTN;
	private EditText GroupnameTxt;
	private ImageView btn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creategroup);	
		initAllControl();
		addAllListener();
	}
	private void initAllControl(){
		NEXT_BTN = (Button) findViewById(R.id.NextBtn);
		GroupnameTxt = (EditText) findViewById(R.id.GroupnameTxt);
		btn_back = (ImageView)findViewById(R.id.MenuImage);
		
	}
	private void addAllListener(){
		NEXT_BTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// length() counts the characters in the field, so a name made only of spaces
				// passes this check.
				if (GroupnameTxt.length() == 0) {
					Utils.alertDialogWithMessage(NewGroupActivity.this,
							getString(R.string.please_enter_groupname));
				} else {
					GroupName = GroupnameTxt.getText().toString();				
					Intent invite = new Intent(NewGroupActivity.this, CreateGroupActivity.class);	
					invite.putExtra("GROUPNAME", GroupName);				
					startActivity(invite);
					// Finishing here means back from CreateGroupActivity skips this screen.
					finish();
				}
			
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
