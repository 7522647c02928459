/*
 * Runs one HTTP POST off the UI thread and hands the response body back on the UI thread to the
 * screen given to the matching constructor. The first execute argument is a tag:
 * "DashBoardActivity" and "NewsActivity" post to the news endpoint, and "CreateGroupActivity"
 * builds a group-update URL from the invite list. doInBackground stores the body in the shared
 * responseString field, and onPostExecute forwards that field to the callback chosen by the same
 * tag. The tag must match the constructor used, or that callback field is null. An unknown tag
 * sends nothing and calls nobody.
 */
package org.talrara.ccd.androidclient.util;

import android.content.Context;
import android.os.AsyncTask;

import com.talrara.ccd.ui.CreateGroupActivity;
import com.talrara.ccd.ui.DashBoardFragment1;
import com.talrara.ccd.ui.MySSLSocketFactory;
import com.talrara.ccd.ui.NewsFragment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class HTTPPOST extends AsyncTask<String, String, String> {
	HttpResponse response;
	/**
	 * Written by the request helpers and read by onPostExecute; it stays null if the request
	 * throws before any assignment.
	 */
	String responseString;
	String whichActivity = "";
	String GroupJid, UserJID, SenderID;
	/**
	 * Holds the status of the last response, and stays 0 until one arrives.
	 */
	int statusCode = 0;
	private List<String[]> ArryListinvite;
	private Context context;
	private DashBoardFragment1 DashBoardContext;
	private NewsFragment NewsFragmentContext;
	private CreateGroupActivity CreateGroupcontext;
	public ArrayList<String> Arrylist;

	public HTTPPOST(Context applicationContext,
			DashBoardFragment1 DashBoardActivity) {
		this.context = applicationContext;
		DashBoardContext = DashBoardActivity;
	}

	public HTTPPOST(Context applicationContext, NewsFragment NewsFragment) {
		this.context = applicationContext;
		NewsFragmentContext = NewsFragment;
	}

	/**
	 * This constructor sets no Context, and the other two set no invite data, so each fits only
	 * its own tag.
	 */
	public HTTPPOST(CreateGroupActivity createGroupActivity, String BroadCast_ID,
			String userJID, List<String[]> ArryList) {

		CreateGroupcontext = createGroupActivity;
		GroupJid = BroadCast_ID;
		UserJID = userJID;
		ArryListinvite = ArryList;

	}

	@Override
	protected String doInBackground(String... uri) {

		// execute must receive at least one string, the tag; any extra arguments are ignored.
		whichActivity = uri[0];

		if (whichActivity.equals("DashBoardActivity")) {

			GetHttpResponse(PreferenceConstants.FETCHRSS_API);

		} else if (whichActivity.equals("NewsActivity")) {

			GetHttpResponse(PreferenceConstants.FETCHRSS_API);

		} else if (whichActivity.equals("CreateGroupActivity")) {

			// Joins the first element of each invite entry with commas. The list must not be
			// empty, because entry 0 is read without a check.
			String UserName = ArryListinvite.get(0)[0].toString();
			for (int i = 1; i < ArryListinvite.size(); i++) {
				UserName = UserName + "," + ArryListinvite.get(i)[0].toString();
			}

			// The fixed server suffix is removed from every name, so invite names a@<server> and
			// b@<server> become "a,b". UserJID is then appended unchanged after a comma, followed
			// by the group id as the groups parameter.
			String UserOnly = UserName.replace("@messenger.example", "");
			String url = PreferenceConstants.CREATEGROUP_API + "&username=" + UserOnly + ","
					+ UserJID + "&groups=" + GroupJid;
			GetHttpResponseGroup(url);

		}
		return responseString;
	}

	/**
	 * Sends a POST with no body through the client from MySSLSocketFactory. On status 200 the
	 * lines are joined with no separator, and any other status gives "Fail". An exception leaves
	 * responseString as it was.
	 */
	private String GetHttpResponse(String URL) {
		try {

			HttpClient client = MySSLSocketFactory.getNewHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			statusCode = statusLine.getStatusCode();

			if (statusCode == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuffer result = new StringBuffer();
				String line = "";
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				rd.close();
				System.out.println("<----News Fetch" + result.toString());
				responseString = result.toString();

			} else {
				responseString = "Fail";
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return responseString;
	}

	/**
	 * Follows the same steps as GetHttpResponse, except that it does not print the body.
	 */
	private String GetHttpResponseGroup(String URL) {
		try {
			HttpClient client = MySSLSocketFactory.getNewHttpClient();
			HttpPost httpPost = new HttpPost(URL);
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			statusCode = statusLine.getStatusCode();

			if (statusCode == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				StringBuffer result = new StringBuffer();
				String line = "";
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				rd.close();
				responseString = result.toString();

			} else {
				responseString = "Fail";
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return responseString;
	}

	/**
	 * result and responseString hold the same value here, because doInBackground returns that
	 * field.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (whichActivity.equals("DashBoardActivity")) {
			DashBoardContext.HttpResponse(responseString);
		} else if (whichActivity.equals("NewsActivity")) {
			NewsFragmentContext.HttpResponse(responseString);
		} else if (whichActivity.equals("CreateGroupActivity")) {
			CreateGroupcontext.HttpResponse(responseString);
		}
	}
}
