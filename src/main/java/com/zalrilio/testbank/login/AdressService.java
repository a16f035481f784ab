/*
 * Reads the bundled province_data.xml asset with a pull parser to list the provinces, the cities
 * under one province code, or the districts under one city code. Each method opens and scans the
 * file from the start on its own, so calls share no state. Results are DataEntity objects holding
 * a code and a name.
 */
package com.zalrilio.testbank.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.zalrilio.testbank.login.entity.DataEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdressService {

	/**
	 * 得到province_data.xml文件中所有的省份，并把省份信息保存到List<DataEntity>中
	 */
	public static List<DataEntity> getProvinces(Context context) {
		// Stays null unless parsing reaches START_DOCUMENT, so an unreadable asset yields null
		// rather than an empty list; a parse error part way returns the provinces read so far.
		List<DataEntity> provinces = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream is = context.getAssets().open("province_data.xml");
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						provinces = new ArrayList<DataEntity>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if ("province".equals(name)) {
							// Index 1 is the code, as getCityByProvince reads it; index 0 the name.
							String provinceCode = parser.getAttributeValue(1);
							String provinceName = parser.getAttributeValue(0);
							DataEntity provinceEntity = new DataEntity();
							provinceEntity.setCode(provinceCode);
							provinceEntity.setName(provinceName);
							provinces.add(provinceEntity);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return provinces;
	}

	/**
	 * 根据传入的省的代码，得到这个省下面所有的城市，并放到List<DataEntity>中
	 */
	public static List<DataEntity> getCityByProvince(Context context, String code) {
		List<DataEntity> citys = null;
		DataEntity city = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream is = context.getAssets().open("province_data.xml");
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			// The last city's name and code carry over between tags; an entry is added only at a
			// closing city tag, once a name has been seen.
			String cityName = "";
			String cityCode = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("province".equals(parser.getName())) {
							String provinceCode = parser.getAttributeValue(1);
							// code must not be null: code.equals would throw a
							// NullPointerException here, which neither catch clause handles.
							if (code.equals(provinceCode)) {
								citys = new ArrayList<DataEntity>();
							}
						} else if ("city".equals(parser.getName())
								&& citys != null) {
							cityCode = parser.getAttributeValue(0);
							cityName = parser.getAttributeValue(1);
						}
						break;
					case XmlPullParser.END_TAG:
						if (citys != null && !TextUtils.isEmpty(cityName)
								&& "city".equals(parser.getName())) {
							city = new DataEntity();
							city.setName(cityName);
							city.setCode(cityCode);
							citys.add(city);
						} else if (citys != null && citys.size() != 0 && "province"
								.equals(parser.getName())) {
							// Stops at the first closing province tag after cities were collected;
							// for example, a matching province with two city children returns a
							// two-entry list there without scanning the rest of the file.
							return citys;
						}
						break;
					default:
						break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return citys;
	}

	/**
	 * 根据传入的市的代码，得到这个市下面所有的地区，并放到List<DataEntity>中
	 */
	public static List<DataEntity> getDistrictByCity(Context context, String code) {
		List<DataEntity> districts = null;
		DataEntity district = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream is = context.getAssets().open("province_data.xml");
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			String districtName = "";
			String districtCode = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("city".equals(parser.getName())) {
							// Selects the district list by the city tag's second attribute, and
							// fills each entry from the district's first attribute as code and its
							// second as name.
							String cityCode = parser.getAttributeValue(1);
							if (code.equals(cityCode)) {
								districts = new ArrayList<DataEntity>();
							}
						} else if ("district".equals(parser.getName())
								&& districts != null) {
							districtCode = parser.getAttributeValue(0);
							districtName = parser.getAttributeValue(1);
						}
						break;
					case XmlPullParser.END_TAG:
						if (districts != null && !TextUtils.isEmpty(districtName)
								&& "district".equals(parser.getName())) {
							district = new DataEntity();
							district.setName(districtName);
							district.setCode(districtCode);
							districts.add(district);
						} else if (districts != null && districts.size() != 0 && "city"
								.equals(parser.getName())) {
							// Returns at the first closing city tag once districts were collected,
							// without reading further.
							return districts;
						}
						break;
					default:
						break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return districts;
	}
	
	
}
