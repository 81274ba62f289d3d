/*
 * URL span that, when tapped, first shows an alert with the stored warning text. The link opens
 * only if the user chooses continue.
 */
package com.zenrivex.ruconest.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenrivex.ruconest.R;

/** URLSpan with a warning popup */
public class URLSpanWithWarning extends URLSpan {
	private final String _warningText;

	public URLSpanWithWarning(
			@NonNull String url,
			@NonNull String warningText
	) {
		super(url);
		_warningText = warningText;
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();

		// The warning is parsed as HTML. Continue hands the tap to URLSpan.onClick, which opens
		// the URL, and cancel just dismisses the alert.
		new AlertDialog.Builder(context)
				.setMessage(Html.fromHtml(_warningText, Html.FROM_HTML_MODE_LEGACY))
				.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
				.setPositiveButton(R.string.continues, (dialog, which) -> super.onClick(widget))
				.create()
				.show();
	}
}
