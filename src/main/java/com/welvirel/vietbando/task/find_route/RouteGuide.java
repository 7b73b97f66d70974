/*
 * Maps turn-code indices 0 to 17 to an instruction string resource and an icon drawable resource,
 * resolving both arrays once by reflection when the single shared instance is built. Callers get
 * the instruction plain, wrapped in bold tags, or adjusted by the step's street name. Icons switch
 * to one fixed drawable when the street name matches either of two localized words read from
 * resources at construction.
 */
package com.welvirel.vietbando.task.find_route;

import android.content.Context;

import com.welvirel.vietbando.R;

import java.lang.reflect.Field;

public class RouteGuide {
	private Context mContext;
	private String fr_pha, fr_do;
	private int[] mGuides;
	private int[] mGuideIcons;
	/**
	 * Number of turn codes; both lookup arrays have this size, so valid indices run 0 to 17.
	 */
	private static final int GUIDE_LENGTH = 18;
	private static RouteGuide instance;

	/**
	 * Created on the first call and kept afterwards; the Context given on that first call is the
	 * one used for every later lookup, and Contexts passed later are ignored.
	 */
	public static RouteGuide getInstance(Context context) {
		if (instance == null) {
			instance = new RouteGuide(context);
		}
		return instance;
	}

	private RouteGuide(Context context) {
		mGuides = new int[GUIDE_LENGTH];
		mGuideIcons = new int[GUIDE_LENGTH];
		this.mContext = context;
		fr_pha = mContext.getString(R.string.fr_turn_pha);
		fr_do = mContext.getString(R.string.fr_turn_do);
		for (int i = 0; i < GUIDE_LENGTH; ++i) {
			// For i = 5 the field names looked up are route_guide_05 and da2_turn_05; a name with
			// no matching field leaves 0 in that slot.
			mGuides[i] = getResId(String.format("route_guide_%02d", i),
					R.string.class);
			mGuideIcons[i] = getResId(String.format("da2_turn_%02d", i),
					R.drawable.class);
		}
	}

	public String getGuideNameWithHTML(int index) {
		return "<b>" + mContext.getString(mGuides[index]) + "</b>";
	}

	public String getGuideName(int index) {
		// Out-of-range indices give an empty string instead of throwing.
		if (index >= 0 && index < mGuides.length) {
			return mContext.getString(mGuides[index]);
		} else {
			return "";
		}
	}

	public String getGuideName(int index, String name) {
		if (index >= 0 && index < mGuides.length) {
			String guideName = mContext.getString(mGuides[index]);
			// The U-turn text is swapped for the dedicated U-turn string only when the step has no
			// street name.
			if (index == 5) {// U turn
				if (name.isEmpty()) {
					guideName = mContext.getString(R.string.route_guide_u_turn);
				}
			} else if (index == 11) {// Roundabout
				// When the street name already contains the roundabout word, that word is stripped
				// from the instruction text.
				String tts_roundabout =  mContext.getString(R.string.tts_round_about);
				if (name.toLowerCase().contains(tts_roundabout)) {
					guideName = guideName.replace(tts_roundabout, "");
				}
			}
			return guideName;
		}
		return "";
	}

	public int getGuideIcon(int index, String name) {
		try {
			// The two words are joined as regex alternatives, so a name containing either one gets
			// the fixed icon. A null name or an out-of-range index lands in the catch and returns
			// the icon for index 0.
			if (name.toLowerCase().matches(
					".*(" + fr_pha + "|" + fr_do + ").*")) {
				return R.drawable.da_turn_07_01;
			}
			return mGuideIcons[index];
		} catch (Exception e) {
			return mGuideIcons[0];
		}
	}

	public int getGuide(int index) {
		return mGuides[index];
	}

	/**
	 * Reads a static int field by name from a generated resource class; any failure is printed and
	 * gives 0.
	 */
	private static int getResId(String variableName, Class<?> c) {

		try {
			Field idField = c.getDeclaredField(variableName);

			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();

			return 0;
		}
	}
}
