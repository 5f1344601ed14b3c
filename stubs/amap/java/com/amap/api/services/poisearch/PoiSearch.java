/* Stand-in for the AMap search SDK: keyword search over the small place list /amap-places.txt. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static List<String[]> places;
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Filters a local place list and posts one page with code 1000 on the main thread, unlike the
	 * SDK, which queries the AMap service online and can report error codes.
	 */
	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		if (l == null) {
			return;
		}
		final ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		List<PoiItem> matches = search(query);
		int from = query.pageNum * query.pageSize;
		for (int i = Math.max(from, 0); i < matches.size() && i < from + query.pageSize; i++) {
			page.add(matches.get(i));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onPoiSearched(new PoiResult(page), 1000);
			}
		});
	}

	private static List<PoiItem> search(Query query) {
		List<PoiItem> matches = new ArrayList<PoiItem>();
		List<String[]> all = places();
		for (int i = 0; i < all.size(); i++) {
			String[] p = all.get(i);
			String city = p[0], title = p[1], address = p[2];
			if (!city.startsWith(query.city)) { // "深圳" or "深圳市", as the service takes either
				continue;
			}
			String keyword = query.keyword.startsWith(city) ? query.keyword.substring(city.length()) : query.keyword;
			if (keyword.isEmpty() || title.contains(keyword) || address.contains(keyword)) {
				PoiItem item = new PoiItem("P" + i,
						new LatLonPoint(Double.parseDouble(p[3]), Double.parseDouble(p[4])), title, address);
				item.setCityName(city);
				matches.add(item);
			}
		}
		return matches;
	}

	private static synchronized List<String[]> places() {
		if (places == null) {
			places = new ArrayList<String[]>();
			InputStream in = PoiSearch.class.getResourceAsStream("/amap-places.txt");
			if (in != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					String line;
					while ((line = reader.readLine()) != null) {
						String[] p = line.trim().split("\t");
						if (!line.startsWith("#") && p.length >= 5) {
							places.add(p);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return places;
	}

	public static class Query {
		final String keyword;
		final String city;
		int pageSize = 20;
		int pageNum = 0;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.city = city == null ? "" : city;
		}

		/**
		 * Ignored here, while the SDK's query uses it to ask for sub-places too.
		 */
		public void requireSubPois(boolean require) {
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}
}
