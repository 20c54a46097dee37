/*
 * Builds the about screen: it inflates the layout, sends clicks on its buttons, link text and
 * social images through one onClick switch, and shows the installed version name. Store actions go
 * through AppActions, while plain web links open in the browser through the local openUrl helper
 * using a VIEW intent.
 */
package com.draritro.quickvolumecontrols;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutAppFragment extends Fragment implements View.OnClickListener {

	Button rateButton,shareButton;
	TextView developerLink;
	String googlePlusUrl = "https://plus.example/exampledev/posts";
	String twitterUrl = "https://twitter.example/exampledev";
	String facebookUrl = "https://facebook.example/exampleapps";
	CardView adCard;
	ImageView adImage,facebookImage,twitterImage;
	/**
	 * Starts whatever activity handles a VIEW intent for the parsed URL. With no handler,
	 * startActivity throws ActivityNotFoundException, and this method does not catch it.
	 */
	public static void openUrl(String url,Activity activity)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		activity.startActivity(browserIntent);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Each view is registered in onCreateView with this
		// fragment as its listener, and an id with no matching case does nothing.
		switch (v.getId()) {
		case R.id.btnRateUs:
			AppActions.openAppMarketPage(getActivity());
			break;
		case R.id.btnShare:
			// The share button leads to the developer's store listing.
			AppActions.openDeveloperPage(getActivity());
			break;
		case R.id.txtYogeshDama:
			openUrl("http://www.developer.example", getActivity());
			break;
		case R.id.imgTweeter:
			openUrl(twitterUrl, getActivity());
			break;
		case R.id.imgFB:
			openUrl(facebookUrl, getActivity());
			break;
		case R.id.viewAd1:
			AppActions.openMarketApp("com.greatapps.appssalesfree");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.aboutapp_layout, container, false);
		adImage = (ImageView)view.findViewById(R.id.imgAd1);
		adImage.setOnClickListener(this);
		adImage.setImageResource(R.drawable.app_giveaway);

		adCard = (CardView)view.findViewById(R.id.viewAd1);
		adCard.setOnClickListener(this);
		
		rateButton = (Button) view.findViewById(R.id.btnRateUs);
		rateButton.setOnClickListener(this);

		shareButton = (Button) view.findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);

		developerLink = (TextView) view.findViewById(R.id.txtYogeshDama);
		developerLink.setOnClickListener(this);

		facebookImage = (ImageView) view.findViewById(R.id.imgFB);
		facebookImage.setOnClickListener(this);

		twitterImage = (ImageView) view.findViewById(R.id.imgTweeter);
		twitterImage.setOnClickListener(this);

		TextView appVersion = (TextView) view.findViewById(R.id.txtVersion);
		try {
			// Reads the version name of this app's own package; flag 0 asks for no extra package
			// data. If the lookup throws NameNotFoundException, the label shows a question mark
			// instead.
			String apkName = getActivity().getApplicationContext()
					.getPackageName();
			PackageInfo pInfo = getActivity().getApplicationContext()
					.getPackageManager().getPackageInfo(apkName, 0);
			String versionName = pInfo.versionName;
			appVersion.setText("Version: " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			appVersion.setText("Version: ?");
		}

		return view;
	}

	

	
}
