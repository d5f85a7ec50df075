// Stand-in for the MuPDF viewer, which no registry here serves: it shows which file it was asked to open.
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView fileName = new TextView(this);
		fileName.setText(getIntent().getData().getLastPathSegment());
		setContentView(fileName);
	}
}
