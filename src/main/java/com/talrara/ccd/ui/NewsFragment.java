/*
 * Shows a pull-to-refresh list of news entries fetched from the server and opens an entry's link
 * in a viewer when it is tapped. A refresh or the first resume while logged in calls GetRSSfeeds,
 * which starts an HTTPPOST request for this fragment when a connection is up. HttpResponse takes
 * the response text and parses it with SAX. Each closing news element becomes one ReceiverChat in
 * Items, and CustomListAdapter then draws those items. Items belongs to the fragment rather than
 * the view, so a rebuilt view can show the last parsed list again without a new request.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrara.ccd.R;
import com.talrara.ccd.imageloader.ImageLoader;
import com.talrara.ccd.models.ConnectionDetector;

import eu.erikw.PullToRefreshListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.talrara.ccd.androidclient.chat.ReceiverChat;
import org.talrara.ccd.androidclient.util.HTTPPOST;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsFragment extends Fragment {

	private View view;
	private PullToRefreshListView listView;
	/**
	 * The TAG_ names are compared, ignoring case, with the local name of each closing element, and
	 * TAG_ITEM marks the end of one entry.
	 */
	private String TAG_ITEM = "news";
	private String TAG_TITLE = "title";
	private String TAG_LINK = "url";
	private String TAG_DES = "description";
	private String TAG_IMAGE = "image";
	/**
	 * TagValue is the text of the element being parsed, and TITLE, LINK, DESCRIPTION and IMAGE
	 * hold the current entry's fields until its closing tag adds the entry.
	 */
	private String TagValue,TITLE,LINK,DESCRIPTION,IMAGE;
	public ImageLoader imageLoader;
	private Context context;
	private FragmentActivity myContext;
	/**
	 * Items outlives onCreateView, so a resumed fragment can bind the parsed entries to its new
	 * list view without fetching again.
	 */
	ArrayList<ReceiverChat> Items = new ArrayList<ReceiverChat>();
	DefaultHandler handler;
	public ConnectionDetector connectiondetector;
	private boolean Connected;
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	Boolean isLoggedin ;


	@Override
	public void onAttach(Activity activity) {
		 // The host activity must be a FragmentActivity or this cast throws, and myContext is the
		 // context later given to every adapter.
		 myContext=(FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.news_view, null);
		
		connectiondetector = new ConnectionDetector(getActivity());
		listView  = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
	
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = sharedPreferences.edit();
		isLoggedin = sharedPreferences.getBoolean("is_logged_in", false);

		// Listeners are set again on every resume, replacing the ones from the previous resume on
		// this list view.
		listView.setOnRefreshListener(new  PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetRSSfeeds();
				
				// The refresh indicator is cleared after a fixed 2000 ms, whether or not the
				// response has arrived by then.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
					}
				}, 2000);
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
					// Rows follow the order of Items, and an entry's link is read back through
					// getChatMessage, so a link that does not parse as a URI, or no app to handle
					// it, ends in the empty catch.
					String nativelink = Items.get(position).getChatMessage();
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(nativelink));
	            	startActivity(intent);	
				} catch (Exception e) {
				}
			}
		});
	
	
		// Only an empty list starts a fetch, and only when logged in, so a logged-out user sees an
		// empty list until a pull-to-refresh.
		if(Items.size() == 0)
		{
			if(isLoggedin)
			{
				GetRSSfeeds();
			}
			
		}
		else
		{
			CustomListAdapter madapter = new CustomListAdapter(myContext, Items);
			listView.setAdapter(madapter);
	
		}
	}


private void GetRSSfeeds()
{
	
	// With no connection nothing is requested and the list stays as it was.
	Connected = connectiondetector.isConnectingToInternet();
	if (Connected) {
		
		// The request is tagged "NewsActivity" and given this fragment, and HttpResponse takes the
		// text that comes back.
		new HTTPPOST(context, this).execute("NewsActivity");
		
		
	}
}
	public void HttpResponse(String responseString) {
		
		try {
			
			// Clearing first makes a refresh replace the list rather than append to it.
			Items.clear();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities from the server response
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			handler = new DefaultHandler() {

				public void startElement(String uri, String localName,
						String qName, Attributes attributes)
						throws SAXException {

					if (localName.equalsIgnoreCase("Items"))
						;
					// An element's text may come in several characters calls.
					TagValue = "";
				};

				public void endElement(String uri, String localName,
						String qName) throws SAXException {

					// For <news><title>A</title><url>u</url></news>, the title close sets TITLE to
					// "A", the url close sets LINK to "u", and the news close adds one entry whose
					// DESCRIPTION and IMAGE are null.
					if (localName.equalsIgnoreCase(TAG_TITLE)) {
						TITLE = TagValue;
						
					}
					if (localName.equalsIgnoreCase(TAG_LINK)) {
						LINK = TagValue;
					
					}
					if (localName.equalsIgnoreCase(TAG_DES)) {
						DESCRIPTION = TagValue;
						
					}
					if (localName.equalsIgnoreCase(TAG_IMAGE)) {
						IMAGE = TagValue;
						
					}
					
					if (localName.equalsIgnoreCase(TAG_ITEM)) {

						Items.add(new ReceiverChat(0, TITLE , LINK , DESCRIPTION ,0 , IMAGE , ""));
						// A tag missing from the next item leaves its value empty there.
						TITLE = LINK = DESCRIPTION = IMAGE = null;
					}
				}

				public void characters(char[] ch, int start, int length)
						throws SAXException {
					// TagValue collects the text of the element that is open.
					TagValue = TagValue + new String(ch, start, length);
				}
			};

			// getBytes encodes with the platform default charset, and the parser then reads those
			// bytes as the XML.
			ByteArrayInputStream is = new ByteArrayInputStream(responseString.getBytes());
			sp.parse(new InputSource(is), handler);
			
		}

		catch (Exception e) {
			// If parsing fails partway, the entries added before the failure stay in Items and are
			// still shown below.
			e.printStackTrace();
		}
		
		// The adapter is set even after a failure or an empty response, so the list always shows
		// Items as they now stand.
		CustomListAdapter madapter = new CustomListAdapter(myContext, Items);
		listView.setAdapter(madapter);
	}
	
	
	/**
	 * Adapts a list of ReceiverChat entries to rows, each holding the entry's title text and its
	 * image.
	 */
	public class CustomListAdapter extends BaseAdapter {

	    private LayoutInflater inflater;
	    ArrayList<ReceiverChat> list;

	    public CustomListAdapter(Context context, ArrayList<ReceiverChat> items) {
	        inflater = LayoutInflater.from(context);
	        list = items;
	        // Every new adapter replaces the fragment's imageLoader, so the most recently built
	        // adapter's loader is the one in use.
	        imageLoader = new ImageLoader(context);
	    }

	    @Override
	    public int getCount() {
	        return list.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return list.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	      View view = inflater.inflate(R.layout.dashboard_list_row, parent, false);
	        final ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
	        TextView text = (TextView) view.findViewById(R.id.text);
	        // The row text comes from getOutgoing_msg, the value the parser stores as the title.
	        text.setText(list.get(position).getOutgoing_msg());
	     
	      
	        try {
		        // getTs carries the image URL, and a failure while loading it leaves the row with
		        // its text only.
		        imageLoader.DisplayImage(list.get(position).getTs(), imageView1);
			} catch (Exception e) {
				
			}
	        return view;
	    }
	}
}
