/*
 * Chooses a language-specific copy of a page on a background thread, then hands the chosen page to
 * the dialog's showPage on the UI thread. The localized copy is used only when the default locale
 * is not English and UrlChecker accepts its URL.
 */
package tv.zalvetra.console.ui;

import android.os.AsyncTask;

import java.util.Locale;

import tv.zalvetra.console.util.UrlChecker;

class LocalizedPageTask extends AsyncTask<String,Void,String> {
	
	final AgreementsDialog owner;
	
	LocalizedPageTask(AgreementsDialog owner) {
		super();
		
		this.owner = owner;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		String page = arg0[0];
		String language = Locale.getDefault().getLanguage();
		if (null != language && !language.equals(Locale.ENGLISH.getLanguage())) {
			// For language fr, terms.html becomes terms.fr.html; every .html in the string is
			// replaced.
			String localizedPage = page.replace(".html", "." + language + ".html");
			if (new UrlChecker(localizedPage).checkUrl()) {
				page = localizedPage;
			}
		}
		return page;
	}

    @Override
    protected void onPostExecute(String page) {
		super.onPostExecute(page);
		
		owner.showPage(page);
    }
}
