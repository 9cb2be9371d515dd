package tv.zalvetra.console.launcher;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.Log;

import tv.zalvetra.console.R;
import tv.zalvetra.console.launcher.settings.UpdateActivity;
import tv.zalvetra.console.ui.OuyaAlertBuilder;
import tv.zalvetra.console.util.ConnectivityUtil;

/***	Helper class for displaying the system update dialog appropriately from anywhere in the app	***/
public class SystemUpdateDialogs
{
	static boolean updateDialogShown = false;
	static boolean updateDialogPending = false;
	
	public static void startFirstCheck(OuyaActivity _activity)
	{
		// The status checks and their runnables read currentActivity, so it is set before the
		// first check starts.
		ConsoleConfigs.currentActivity = _activity;
		ConsoleConfigs.FIRST_CHECK.proceed();
	}
	/**
	 * Resets all the last check times for console status checks.
	 */
	public static void resetCheckTimes()
	{
		// Reset all the check times
		for (ConsoleConfigs checker : ConsoleConfigs.values())
		{
			checker.lastCheckTime = 0;
		}
	}
	
	public static boolean isDialogShown()
	{
		return updateDialogShown;
	}
	
	public static void showUpdateDialog(Activity activity, String origin)
	{
		// Blocked dialog with no checker, so answering it resumes no check chain.
		showDialog(activity, origin, null, true, false);
	}
	
	public static void showUpdateDialog(Activity activity, String origin, boolean finishOnPostpone)
	{
		showDialog(activity, origin, null, true, finishOnPostpone);
	}

	public static void dismissUpdateDialog(Activity activity)
	{
        final FragmentManager fm = activity.getFragmentManager();
        // Dismiss the dialog if it is showing
        final Fragment prevFragment = fm.findFragmentByTag("systemupdatedialog");
        // The instanceof test also rejects null.
        if (prevFragment != null && prevFragment instanceof SystemUpdateDialog)
        {
            SystemUpdateDialog dialog = (SystemUpdateDialog)prevFragment;
            dialog.dismiss();
        }
	}
	
	/**
	 * If checker is not null, its proceed() runs when the user answers. With a null activity
	 * nothing is shown and proceed() is never called.
	 */
	static void showDialog(final Activity activity, final String origin, final ConsoleConfigs checker, final boolean blocked, final boolean finishOnPostpone)
	{
		if (activity == null)
		{
			// Do nothing
			return;
		}
		// Never show dialogs if we're offline
		// Instead, just show a message saying we're offline
		if (!ConnectivityUtil.isNetworkConnected(activity, false))
		{
			OuyaAlertBuilder builder = new OuyaAlertBuilder(activity);
			// The dialog cannot be cancelled, so OK is the only way out. OK resumes the checker
			// and can also finish the activity.
			builder.setCancelable(false);
			builder.setTitle(R.string.system_update_title);
			builder.setMessage(R.string.system_update_offline);
			builder.setNeutralButton(R.string.ok, new OfflineDialogListener(checker, finishOnPostpone, activity));
			
			builder.create().show();
		}
		else
		{
			Log.d("StatusChecks", "OSU dialog: displayed.  Source: " + origin);
	        FragmentManager fm = activity.getFragmentManager();

	        // Only show the dialog if it isn't already showing
	        final Fragment prevFragment = fm.findFragmentByTag("systemupdatedialog");
	        // If a dialog already holds the tag, this request is dropped and its checker is not
	        // resumed here.
	        if (prevFragment == null)
	        {
		        // Create and show the dialog.
		        SystemUpdateDialog dialogFragment = SystemUpdateDialog.newInstance(blocked,
		        		new UpdateAcceptListener(activity, origin, checker), new UpdatePostponeListener(activity, origin, checker, finishOnPostpone));
		        dialogFragment.show(fm, "systemupdatedialog");
	        }
		}
	}
	
	static void openUpdateScreen(Activity _currentActivity)
	{
		// A non-resumed OuyaActivity opens nothing. Otherwise the intent starts from
		// ConsoleConfigs.currentActivity, not from the activity passed in.
		if (_currentActivity instanceof OuyaActivity && !((OuyaActivity) _currentActivity).isActivityResumed())
		{
			// The current activity isn't resumed, so don't open the update screen
		}
		else
		{
			// Open the system update screen
			Intent intent = new Intent(ConsoleConfigs.currentActivity, UpdateActivity.class);
			ConsoleConfigs.currentActivity.startActivity(intent);
		}
	}
}
