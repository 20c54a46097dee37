/*
 * Static helpers that launch store pages, web links, an email chooser and the app's own popup
 * activities, plus counters that decide how often those popups appear. The counters live in
 * MyApplication.preferences under fixed keys. On every call each one is read, changed and written
 * back with commit, so a prompt appears on a fixed call within each cycle. Several helpers use
 * MyApplication.currentActivity or appContext instead of an argument, so those static fields must
 * be set before they are called. Where ActivityNotFoundException is caught, a missing handler is
 * reported with a toast.
 */
package com.draritro.quickvolumecontrols;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.Random;

public class AppActions {

	public static int getRingVolumeLevel(Context context){
		try{
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			
			// Scales the ring volume to steps of one seventh of the maximum. For example, with max
			// 15 and current 8: 15/7 is 2, and 8/2 is 4. A maximum below 7 makes the divisor zero,
			// and that exception, like any other, yields 0.
			return currentVolume/(maxVolume / 7);
		}catch(Exception ex){
			
		}
		return 0;
	}
	
	public static void sendFeedbackEmail(){
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The rfc822 MIME type asks the chooser for apps that handle email messages.
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, MyApplication.appContext.getString(R.string.txt_EmailSubject) + " : " + MyApplication.appContext.getString(R.string.app_name));
		emailIntent.putExtra(Intent.EXTRA_TEXT,  MyApplication.appContext.getString(R.string.txt_EmailBody) + ":  ");
		
		
		try {
			MyApplication.currentActivity.startActivity(Intent.createChooser(
					emailIntent,  MyApplication.appContext.getString(R.string.txt_SendMail)));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(MyApplication.currentActivity,  MyApplication.appContext.getString(R.string.txt_EMailNA),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void openCommunityInvite(Activity currentActivity)
	{
		Intent intent = new Intent(currentActivity,GoogleCommunityInviteActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		currentActivity.startActivity(intent);
	}
	
	public static void openMarketApp(String packageName)
	{
		String url = "market://details?id=" + packageName;
		Uri marketUrl = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			MyApplication.currentActivity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(MyApplication.currentActivity,MyApplication.currentActivity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
		}
	}
	
	public static void openUrl(String url,Activity activity)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(url));
		activity.startActivity(browserIntent);
	}
	public static void maybeShowCommunityInvite(Activity currentActivity) {
		boolean isGPlusclicked = MyApplication.preferences.getBoolean("isGPlusclicked", false);
		if(isGPlusclicked){
			// do not show community invite
			return;
		}
		// Runs in a cycle of 11 calls: stored values 0 to 9 are incremented, and a stored 10
		// resets to 0 without showing anything. The invite opens when the value read is 1 or 8,
		// which is the 2nd and 9th call of each cycle.
		int invitePopupShownCount= MyApplication.preferences.getInt("gcommunityinvitecount", 0);
		if(invitePopupShownCount>=10){
			MyApplication.preferences.edit().putInt("gcommunityinvitecount", 0).commit();
			return;
		}
		MyApplication.preferences.edit().putInt("gcommunityinvitecount", invitePopupShownCount+1).commit();
		if(invitePopupShownCount==8 || invitePopupShownCount==1)
			openCommunityInvite(currentActivity);
		
	}
	
	public static void openDeveloperPage(Activity activity)
	{
		// Uses an https store link, so a browser can open it when no store app is installed.
		String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
		Uri marketUrl = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUrl);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(MyApplication.currentActivity,activity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
		}
	}
	
	public static void openAppMarketPage(Activity activity) {

		String packageName = activity.getPackageName();
		String url = "market://details?id=" + packageName;
		Uri marketUrl = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUrl);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity,activity.getString(R.string.txt_MarketNA), Toast.LENGTH_LONG).show();
		}
	}
	
	public static void maybeShowRatePrompt(Activity activity)
	{
		// nextInt(3) yields 0, 1 or 2, so the popup is attempted on roughly one call in three, and
		// never once the rate flag is set.
		Random rand = new Random(); 
		int showRatePopup = rand.nextInt(3);
		
		if(showRatePopup==2){
			boolean isRateclicked = MyApplication.preferences.getBoolean("isRateclicked", false);
			if (isRateclicked) {
				return;
			}
			showRatingPopup(activity);
		}
	}
	public static void maybeAskRating(Activity activity) {

		boolean isRateclicked = MyApplication.preferences.getBoolean("isRateclicked", false);
		if (isRateclicked) {
			// user has already rated, ask no more
			return;
		} else {
			// Runs in a cycle of 5 calls: values 0 to 3 are incremented, and the popup shows when
			// 3 was read, which is the 4th call. Reading 4 resets the counter to 0 without
			// showing.
			int countofratingask = MyApplication.preferences.getInt("countofratingask", 0);
			if (countofratingask >= 4) {
				MyApplication.preferences.edit().putInt("countofratingask", 0).commit();
				return;
			}
			MyApplication.preferences.edit().putInt("countofratingask", countofratingask + 1).commit();
			if (countofratingask == 3) {
				showRatingPopup(activity);
			}
		}
	}
	public static void showRatingPopup(Activity activity)
	{
		// The flag is checked again here so that any direct caller also stops once the rate flag
		// is set.
		boolean isRateclicked = MyApplication.preferences.getBoolean("isRateclicked", false);
		if (isRateclicked) {
			// user has already rated, ask no more
			return;
		} 
		else
		{
			Intent intent = new Intent(activity,RatingPopupActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
	
	public static void showInviteFriends(Activity activity)
	{
		Intent intent = new Intent(activity,InviteFriendsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	public static void showFeedback(Activity activity)
	{
		Intent intent = new Intent(activity,FeedbackPopupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
	
	public static void maybeAskInvite(Activity activity) {

		
			// Runs in a cycle of 17 calls: values 0 to 15 are incremented, and the invite screen
			// opens when 15 was read, which is the 16th call. Reading 16 resets the counter to 0
			// with no screen.
			int countofinviteask = MyApplication.preferences.getInt("countofinviteask", 0);
			if (countofinviteask >= 16) {
				MyApplication.preferences.edit().putInt("countofinviteask", 0).commit();
				return;
			}
			
			MyApplication.preferences.edit().putInt("countofinviteask", countofinviteask + 1).commit();
				if (countofinviteask == 15) {
					showInviteFriends(activity);
			}
	}
}
