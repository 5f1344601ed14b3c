/*
 * Keeps an in-memory image store in which each row is just a file path, and a row's id is its
 * 1-based position in a list. insert appends a path, and call does the same for the file a scan
 * reports. query and openFile map an id back to its path.
 */
package com.gl.mlsj;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for pictures: the phone's MediaStore as the gallery and the camera use it.
 * Tests install it with Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).
 */
public class Gallery extends ContentProvider {
	/**
	 * Index i holds row id i+1; rows are never removed, because delete and update do nothing.
	 */
	private final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		// Ids count from one: the first insert returns …/1 and the second returns …/2.
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor row = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		// Projection and selection are ignored, and there is always exactly one row. Its DATA is
		// null when the row was inserted without a path.
		row.addRow(new Object[] {path(uri)});
		return row;
	}

	/** MediaStore.scanFile, as Android turns the camera's output file into a row (target SDK below 30). */
	@Override
	public Bundle call(String method, String file, Bundle extras) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file);
		Bundle out = new Bundle();
		// The new row's Uri is returned under EXTRA_STREAM.
		out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	String path(Uri uri) {
		// An id that was never inserted makes the list lookup throw IndexOutOfBoundsException.
		return paths.get((int) ContentUris.parseId(uri) - 1);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
