/*
 * Turns a color-state-list XML resource into a ColorStateList. createFromXml skips to the first
 * start tag, parseSelector requires that tag to be a selector, and parseItems walks the selector's
 * direct item children. For each item it reads the color and alpha through a TypedArray, themed
 * when a theme is given, and reads the remaining attributes as state flags. Item order in the XML
 * is kept, and a ColorStateList picks the first entry whose states match.
 */
package com.prinovio.color;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class ColorStateListParser {
	public static ColorStateList createFromXml(Resources res, XmlPullParser parser,
			Resources.Theme theme) throws XmlPullParserException, IOException {
		// The AttributeSet is a live view of the parser, so it describes whatever tag the parser
		// sits on; parseItems reads it only while positioned on an item start tag.
		final AttributeSet attrs = Xml.asAttributeSet(parser);
		int type;
		// Skips the prolog, comments and whitespace; reaching the end first means the document has
		// no element at all.
		while ((type = parser.next()) != XmlPullParser.START_TAG &&
				type != XmlPullParser.END_DOCUMENT){
		}
		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}
		return parseSelector(res, parser, attrs, theme);
	}

	private static ColorStateList parseSelector(Resources res, XmlPullParser parser,
			AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
		final String name = parser.getName();
		if (!name.equals("selector")) {
			throw new XmlPullParserException(
					parser.getPositionDescription() + ": invalid color state list tag " + name);
		}
		return parseItems(res, parser, attrs, theme);
	}


	/**
	 * With a theme, attribute values may refer to theme attributes; without one, only plain
	 * resource values resolve.
	 */
	private static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set,
			int[] attrs) {
		if (theme == null) {
			return res.obtainAttributes(set, attrs);
		}
		return theme.obtainStyledAttributes(set, attrs, 0, 0);
	}

	private static ColorStateList parseItems(Resources res, XmlPullParser parser,
			AttributeSet attrs, Resources.Theme theme) throws XmlPullParserException, IOException {
		int[][] stateSpecList;
		int[] colorList;

		// Direct children sit one level below the selector, e.g. a selector at depth 1 gives items
		// at depth 2.
		final int innerDepth = parser.getDepth()+1;
		int depth;
		int type;

		int listSize = 0;
		stateSpecList  = new int[20][];
		colorList      = new int[stateSpecList.length];

		// Stops at the end tag that closes the selector, the first END_TAG whose depth is below
		// innerDepth; end tags of items and their children do not stop it.
		while ((type=parser.next()) != XmlPullParser.END_DOCUMENT
				&& ((depth=parser.getDepth()) >= innerDepth
						|| type != XmlPullParser.END_TAG)) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			// Elements nested inside an item, and sibling tags other than item, are ignored.
			if (depth > innerDepth || !parser.getName().equals("item")) {
				continue;
			}

			float alphaMod = 1.0f;

			final TypedArray typedArray = obtainAttributes(res, theme, attrs,
					R.styleable.ColorStateListItem);

			// An item without a color gets this fallback value.
			int color = typedArray.getColor(
					R.styleable.ColorStateListItem_android_color, 0xFFFF00FF);
			// The framework alpha attribute wins over the app-namespace alpha when both are
			// present.
			if (typedArray.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
				alphaMod = typedArray.getFloat(  
						R.styleable.ColorStateListItem_android_alpha, 1.0f);
			} else if (typedArray.hasValue(R.styleable.ColorStateListItem_alpha)) {
				alphaMod = typedArray.getFloat(
						R.styleable.ColorStateListItem_alpha, 1.0f);
			}

			typedArray.recycle();

			int stateSpecSize = 0;
			final int numAttrs = attrs.getAttributeCount();
			int[] stateSpec = new int[numAttrs];
			// Each attribute other than color and the two alphas becomes a state in attribute
			// order: true keeps its positive id and false stores the negated id, e.g.
			// state_pressed="false" records -state_pressed, meaning "not pressed".
			for (int i = 0; i < numAttrs; i++) {
				final int stateResId = attrs.getAttributeNameResource(i);
				if (stateResId == android.R.attr.color) {
					continue;
				} else if (stateResId == android.R.attr.alpha) {
					continue;
				} else if (stateResId == R.attr.alpha) {
					continue;
				} else {
					stateSpec[stateSpecSize++] = attrs.getAttributeBooleanValue(i, false)
							? stateResId : -stateResId;
				}
			}
			// Shrinks the array to the stateSpecSize states actually written.
			stateSpec = StateSet.trimStateSet(stateSpec, stateSpecSize);

			// Scales the existing alpha rather than replacing it, e.g. an opaque color (alpha 255)
			// with alpha 0.5 gives round(127.5) = 128.
			color = multiplyAlpha(color, alphaMod);

			// The results are reassigned because the append call returns the array to keep using.
			colorList = ArrayUtils.append(colorList, listSize, color);
			stateSpecList = ArrayUtils.append(stateSpecList, listSize, stateSpec);
			listSize++;
		}

		// Trims to the listSize items parsed. An empty selector yields zero entries.
		int[] colors = new int[listSize];
		int[][] stateSpecs = new int[listSize][];
		System.arraycopy(colorList, 0, colors, 0, listSize);
		System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);
		return new ColorStateList(stateSpecs, colors);
	}

	private static int multiplyAlpha(int color, float alpha) {
		return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
	}
}
