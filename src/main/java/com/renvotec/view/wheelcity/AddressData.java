package com.renvotec.view.wheelcity;

/**
 * The regions the address picker offers: PROVINCES[p], CITIES[p][c] and COUNTIES[p][c][d] are
 * aligned by index.
 */
public class AddressData {

	public static final String[] PROVINCES = { "北京", "广东", "上海", "浙江", "江苏" };

	public static final String[][] CITIES = {
			{ "北京" },
			{ "广州", "深圳", "珠海" },
			{ "上海" },
			{ "杭州", "宁波" },
			{ "南京", "苏州" } };

	public static final String[][][] COUNTIES = {
			{ { "东城区", "西城区", "朝阳区", "海淀区", "丰台区" } },
			{ { "越秀区", "天河区", "海珠区", "白云区" },
					{ "福田区", "罗湖区", "南山区", "宝安区" },
					{ "香洲区", "斗门区", "金湾区" } },
			{ { "黄浦区", "徐汇区", "长宁区", "浦东新区" } },
			{ { "上城区", "西湖区", "滨江区" },
					{ "海曙区", "江北区", "鄞州区" } },
			{ { "玄武区", "秦淮区", "鼓楼区" },
					{ "姑苏区", "吴中区", "虎丘区" } } };
}
