/*
 * Shows a single message. onCreate reads subject, date and time, comment and sender from the
 * Session slots PARM1 to PARM4, which must be filled before this activity starts, and puts them
 * into four EditTexts. The OK button starts Kiss_Main and finishes this screen; the options menu
 * handles Up through NavUtils and opens KT4_Main from its item.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.jalrera.kiss.view10.util.Session;

public class Kiss_Message_Detail extends AppCompatActivity {
	EditText txt_subject;
	EditText txt_datetime;
	EditText txt_comment;
	EditText txt_from;
	Button btn_ok;
	Button btn_viewimage;
	Session session;
	String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiss_detail_message);

		// The slots are read once, at creation; later changes to them do not update this screen.
		String subject = Session.Get_Value(Session.PREFERENCES.PARM1);
		String datetime = Session.Get_Value(Session.PREFERENCES.PARM2);
		String comment = Session.Get_Value(Session.PREFERENCES.PARM3);
		String from = Session.Get_Value(Session.PREFERENCES.PARM4);

		txt_subject = (EditText) findViewById (R.id.txt_subject);
		txt_datetime = (EditText) findViewById (R.id.txt_datetime);
		txt_comment = (EditText) findViewById (R.id.txt_comment);
		txt_from = (EditText) findViewById (R.id.txt_from);

		txt_subject.setText(subject);
		txt_datetime.setText(datetime);
		txt_comment.setText(comment);
		txt_from.setText(from);

		btn_ok = findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent screen;
				Context mContext = getApplicationContext();
				screen = new Intent(mContext,Kiss_Main.class);
				startActivity(screen);
				// Finishing means Back from the main screen does not return to this message.
				Kiss_Message_Detail.this.finish();
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpFromSameTask(Kiss_Message_Detail.this);
				return true;
			case R.id.menulist_kt4_main:
				Intent next_intent = new Intent(Kiss_Message_Detail.this, KT4_Main.class);
				startActivity(next_intent);
				break;
		};
		// Every item returns true, so unmatched items are never passed to the superclass.
		return true;
	}
}
