/*
 * Binds each SimpleAdapter value to a list-row view by choosing a setter from the view's id. The
 * title, jsonUrl and created views get the value as text, and snapshotUrl is loaded from the value
 * as a URL through UrlImageViewHelper.
 */
package org.zennonia.activity.library;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.zennonia.activity.R;

public class CustomViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		int id = view.getId();
		// Every value is cast to String before the id is checked, so a non-String value throws
		// ClassCastException even for an unmatched view.
		String strData = (String) data;

		switch (id) {

		case R.id.title:
			populateTitle(view, strData);
			break;

		case R.id.jsonUrl:
			populateJCRPath(view, strData);
			break;

		case R.id.snapshotUrl:
			populateImage(view, strData);
			break;

		case R.id.created:
			populateCreated(view, strData);
			break;

		default:
			break;

		}
		// Returning true for every id, matched or not, tells SimpleAdapter the view is handled, so
		// it skips its own default binding.
		return true;
	}

	public void populateImage(View view, String strData) {
		// On a view whose own id matches, findViewById returns that view itself, so this resolves
		// to the view passed in.
		ImageView image = (ImageView) view.findViewById(R.id.snapshotUrl);
		UrlImageViewHelper.setUrlDrawable(image, strData);
	}

	public void populateTitle(View view, String strData) {
		TextView txtView = (TextView) view.findViewById(R.id.title);
		txtView.setText(strData);
	}

	public void populateCreated(View view, String strData) {
		TextView txtView = (TextView) view.findViewById(R.id.created);
		txtView.setText(strData);
	}

	public void populateJCRPath(View view, String strData) {
		TextView txtView = (TextView) view.findViewById(R.id.jsonUrl);
		txtView.setText(strData);
	}

}
