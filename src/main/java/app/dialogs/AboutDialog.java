/*
 * A dialog that fills three text views from raw text resources, renders each as HTML and makes the
 * links in it clickable. onCreate inflates the layout first, so the three views exist before they
 * are looked up, and then calls readRawText once for each view.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import com.obtabex.roadinventory.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDialog extends Dialog {
	public Context context;

	public AboutDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Reads the whole resource line by line and drops the line breaks, so "a" and "b" on two lines
	 * become "ab"; any layout has to come from the HTML markup. Returns null if a read fails.
	 */
	public String readRawText(int resourceId)
	{
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();
		
		try {
			while (( line = buffreader.readLine()) != null) {
				text.append(line);
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
				// closing the raw resource can't lose any text read
			}
		}

		return text.toString();
	}

	/** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about);
        
        TextView tv = (TextView) findViewById(R.id.legal_text);
        tv.setText(Html.fromHtml(readRawText(R.raw.legal)));
        Linkify.addLinks(tv, Linkify.ALL);
        
        tv = (TextView) findViewById(R.id.info_text);
        tv.setText(Html.fromHtml(readRawText(R.raw.info)));
        Linkify.addLinks(tv, Linkify.ALL);
        
        tv = (TextView) findViewById(R.id.whatsnew_text);
        tv.setText(Html.fromHtml(readRawText(R.raw.whatsnew)));
        // Only web addresses are linked here, while the two texts above link every kind Linkify
        // knows.
        Linkify.addLinks(tv, Linkify.WEB_URLS);
	}
}
