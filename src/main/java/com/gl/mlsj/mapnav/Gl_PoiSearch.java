/*
 * Lets the user search points of interest in a city and returns the chosen one's coordinates and
 * names to the calling activity. The caller passes a "City" extra. An empty city ends the activity
 * at once with result code 1 and empty "jw" and "address" strings. Otherwise each keyword change,
 * and each city picked through GL_AreaActivity, starts an asynchronous AMap POI search for the
 * city name followed by the keyword, limited to the current city, and the answer replaces the list
 * adapter. Tapping a row reads its text views back and finishes with result code 1.
 */
package com.gl.mlsj.mapnav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gl.mlsj.GL_AreaActivity;
import com.gl.mlsj.R;
import com.gl.mlsj.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Gl_PoiSearch extends Activity implements AdapterView.OnItemClickListener,PoiSearch.OnPoiSearchListener,TextWatcher, Inputtips.InputtipsListener, View.OnClickListener{
	private EditText mKeywordText;
	private Button mSearchbtn; 
	private Gl_PoiListViewAdapter mpoiadapter;
	private ListView mPoiSearchList;
	private EditText cityName;
	/**
	 * Holds the city limit of every query built in poi_Search, and the keyword prefix used by
	 * onCreate and onActivityResult.
	 */
	private String city=""; 
	private ArrayAdapter<String> arr_adapter;
	private List<String> data_list;  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_poisearch);   
		city=getIntent().getExtras().getString("City");   
		if(!city.equals("")){
		// The layout is inflated a second time here, so every view looked up below comes from this
		// inflation.
		setContentView(R.layout.gl_poisearch);   
		mPoiSearchList=(ListView)findViewById(R.id.listView);
		mPoiSearchList.setOnItemClickListener(this);
		mKeywordText=(EditText)findViewById(R.id.keyword);  
        // With the watcher registered, each keystroke goes through onTextChanged and starts a new
        // search.
        mKeywordText.addTextChangedListener(this);  
        BindSelect(city);  
		// For the first search the keyword field is normally empty, so the query is just the city
		// name: city "Hangzhou" searches "Hangzhou".
		poi_Search(city+mKeywordText.getText().toString().trim());
		} 
		else{
        	// This uses the same result code 1 as a successful pick, but carries empty "jw" and
        	// "address" extras and no latitude or longitude.
        	Intent resultIntent = new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("jw", "");
			bundle.putString("address", "");
			resultIntent.putExtras(bundle);	
			setResult(1, resultIntent);
			finish(); 
        }
 
	}
	private void BindSelect(String citName){		
		 cityName=(EditText)findViewById(R.id.ucitynames); 
		 // A null key listener blocks typing in the city field, so it only reacts to clicks, which
		 // open the city picker.
		 cityName.setKeyListener(null);
		 cityName.setText(citName);
		 cityName.setOnClickListener(this);
	}    
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ucitynames){
			Intent resultIntent = new Intent(this, GL_AreaActivity.class);
		    // onActivityResult checks only the result code, not this request code 1.
		    startActivityForResult(resultIntent, 1);
		    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);// 始终从右向左过渡 
	    }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only result code 1 with data is handled; any other result leaves the city and the list
		// as they were.
		if(resultCode==1){
			if (data!=null) {
				// The picked city replaces the shown city, the keyword prefix and the search's city limit.
				String  CityNames=data.getExtras().getString("City_Name");
				city=CityNames;
				cityName.setText(CityNames);
				poi_Search(CityNames+mKeywordText.getText().toString().trim());   
			}
		}

	}
	 
	/**
	 * 开始搜索
	 */
	private void poi_Search(String keyword) { 
		// The category string is empty and the city limit is read from the field here, so city
		// must be updated before this call.
		PoiSearch.Query mPoiSearchQuery =
                new PoiSearch.Query(keyword, "", city);
        mPoiSearchQuery.requireSubPois(false); 
        mPoiSearchQuery.setPageSize(20);
        // Only page 0 of at most 20 results is requested; no later page is fetched anywhere.
        mPoiSearchQuery.setPageNum(0); 
        PoiSearch poiSearch = new PoiSearch(this, mPoiSearchQuery);
            // Each call creates its own PoiSearch, so fast typing can leave several searches in
            // flight, and whichever answers last fills the list.
            poiSearch.setOnPoiSearchListener(this);		
            poiSearch.searchPOIAsyn(); 		
	}


	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
		// Shows one POI as a one-row list; only code 1000 counts as success, and any other code is
		// passed to ToastUtil.showerror.
		if (rCode == 1000) {
			List<PoiItem> poiItems = new ArrayList<PoiItem>();
			poiItems.add(item);
			mpoiadapter = new Gl_PoiListViewAdapter(Gl_PoiSearch.this, poiItems);
			mPoiSearchList.setAdapter(mpoiadapter); 
		}else{
			ToastUtil.showerror(this, rCode);
		}

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
        // A new adapter replaces the old one on each successful answer; a null result keeps the
        // previous list on screen.
        if (rCode == 1000) {
            if(result!=null){
            	//返回结果数据 
            	List<PoiItem> poiItems = result.getPois();
            	mpoiadapter = new Gl_PoiListViewAdapter(Gl_PoiSearch.this, poiItems);
            	mPoiSearchList.setAdapter(mpoiadapter); 
            }         
        }else{
        	ToastUtil.showerror(this, rCode);
		}
	}



	@Override
	public void afterTextChanged(Editable s) {
		
	}



	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}



	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    // The prefix comes from the city field, which BindSelect and onActivityResult keep equal
	    // to city. Both parts are trimmed and joined without a space: field "X" and typed " cafe "
	    // search "Xcafe".
	    String ccitynames = cityName.getText().toString().trim();
	    String newText=s.toString().trim();   
	    poi_Search(ccitynames+newText);  
	}



	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
	    // Values are read back from the tapped row's text views, not from the adapter's PoiItem
	    // list.
	    TextView  getAddress=(TextView) view.findViewById(R.id.poititle);
	    TextView  glatitudes=(TextView) view.findViewById(R.id.vlatitudes);
	    TextView  glongitudes=(TextView) view.findViewById(R.id.vlongitudes); 
	    TextView getFullAddress=(TextView) view.findViewById(R.id.fullnameAddress);
	    String   _addname=getAddress.getText().toString().trim();
	    String   _getXXAddName=getFullAddress.getText().toString().trim();  
	    String  _glatitudes=glatitudes.getText().toString().trim();
	    String   _glongitudes=glongitudes.getText().toString().trim();
	    // If any of the four texts is empty, the tap is ignored and the activity stays open.
	    if(!_glatitudes.isEmpty()&&!_glongitudes.isEmpty()&&!_addname.isEmpty()&&!_getXXAddName.isEmpty()){
		    Intent resultInt=new Intent();
			Bundle mbundle=new Bundle();
			// A text that is not a number makes parseDouble throw NumberFormatException.
			mbundle.putDouble("latitude", Double.parseDouble(_glatitudes));
			mbundle.putDouble("longitude", Double.parseDouble(_glongitudes));
			mbundle.putString("address", _addname); 
			// Example: title "A" and full address "B" give "A(B)".
			mbundle.putString("fulladdress", _addname+"("+_getXXAddName+")");  
		    resultInt.putExtras(mbundle);	
		    setResult(1, resultInt);
		    finish();	      
	    }
	}
}
