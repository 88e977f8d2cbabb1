/*
 * Six-digit region codes as static int constants, plus AreaMap, which maps each code to its
 * Chinese name and is filled in a static block when the class loads. Looking up a code that is not
 * in the map returns null from Map.get.
 */
package cls.hlwp.xdata;

import java.util.HashMap;
import java.util.Map;

public class AreaData {
    // ---------------------所有的城市-----------------
	public static int BJ = 110000;
	public static int TJ = 120000;
	public static int HB = 130000;
	public static int SX = 140000;
	public static int NMG = 150000;
	public static int LN = 210000;
	public static int JL = 220000;
	public static int HLJ = 230000;
	public static int SH = 310000;
	public static int JS = 320000;
	public static int ZJ = 330000;
	public static int AH = 340000;
	public static int FJ = 350000;
	public static int JX = 360000;
	public static int SHA = 370000;
	public static int HN = 410000;
	public static int HUB = 420000;
	public static int HUN = 430000;
	public static int GD = 440000;
	public static int GX = 450000;
	public static int HAN = 460000;
	public static int CQ = 500000;
	public static int SC = 510000;
	public static int GZ = 520000;
	public static int YN = 530000;
	public static int XZ = 540000;
	public static int SHX = 610000;
	public static int GS = 620000;
	public static int QH = 630000;
	public static int NX = 640000;
	public static int XJ = 650000;
	public static int SZ = 990000;

	// ---------------ALL-AreaData--------------
	public static Map<Integer, String> AreaMap = new HashMap<Integer, String>();
	static {
		// Keys repeat the constants' literal values rather than referencing the fields, so editing
		// a constant needs a matching edit here.
		AreaData.AreaMap.put(110000,"北京市");
		AreaData.AreaMap.put(120000,"天津市");
		AreaData.AreaMap.put(130000,"河北省");
		AreaData.AreaMap.put(140000,"山西省");
		AreaData.AreaMap.put(150000,"内蒙古");
		AreaData.AreaMap.put(210000,"辽宁省");
		AreaData.AreaMap.put(220000,"吉林省");
		AreaData.AreaMap.put(230000,"黑龙江省");
		AreaData.AreaMap.put(310000,"上海市");
		AreaData.AreaMap.put(320000,"江苏省");
		AreaData.AreaMap.put(330000,"浙江省");
		AreaData.AreaMap.put(340000,"安徽省");
		AreaData.AreaMap.put(350000,"福建省");
		AreaData.AreaMap.put(360000,"江西省");
		AreaData.AreaMap.put(370000,"山东省");
		AreaData.AreaMap.put(410000,"河南省");
		AreaData.AreaMap.put(420000,"湖北省");
		AreaData.AreaMap.put(430000,"湖南省");
		AreaData.AreaMap.put(440000,"广东省");
		AreaData.AreaMap.put(450000,"广西");
		AreaData.AreaMap.put(460000,"海南省");
		AreaData.AreaMap.put(500000,"重庆市");
		AreaData.AreaMap.put(510000,"四川省");
		AreaData.AreaMap.put(520000,"贵州省");
		AreaData.AreaMap.put(530000,"云南省");
		// Unlike the other names, this one ends in two spaces, so exact string matches must
		// include them.
		AreaData.AreaMap.put(540000,"西藏  ");
		AreaData.AreaMap.put(610000,"陕西省");
		AreaData.AreaMap.put(620000,"甘肃省");
		AreaData.AreaMap.put(630000,"青海省");
		AreaData.AreaMap.put(640000,"宁夏");
		AreaData.AreaMap.put(650000,"新疆");
		AreaData.AreaMap.put(990000,"深圳");
	}

}
