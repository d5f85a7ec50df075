package com.galdario.logistics.utils;

import android.os.Environment;

public class ConstantValue {

	// the company's server; the start and the tests point it at the server stand-in
	public static String serverUrl = "https://portal.example/";
	// the downloaded PDFs are kept here
	public static final String dirPath = Environment.getExternalStorageDirectory() + "/Logistics";
}
