/*
 * Loads a table of named images once and serves them by code. The first getInstance call runs the
 * private constructor, which reads a GBK-encoded JSON file into an ImageModel, reads each listed
 * image file and stores it in the static map under its IMAGECODE. After that, getImage only looks
 * codes up. Each public String field holds its own name and serves as a lookup code for getImage.
 */
package com.callebex.tfn.mainframe.help;

import com.google.gson.Gson;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ImageMap {
	/**
	 * Evaluated once, when the class is first initialized, so TPMainframe.jsonpath must already be
	 * set at that point; later changes to it are not seen.
	 */
	private static final String jsonpath=TPMainframe.jsonpath.getImageJson();
	private static ImageModel modelValue=new ImageModel();
	/**
	 * Static but filled only by the constructor, which getInstance runs at most once.
	 */
	private static Map<String,BufferedImage> imageMap=new HashMap<String,BufferedImage>();
	
	public  static String tab_hg_path="tab_hg_path";
	public  static String center_bg_path="center_bg_path";
	public  static String center_bg_a_path="center_bg_a_path";
	public  static String center_bg_b_path="center_bg_b_path";
	public  static String center_bg_c_path="center_bg_c_path";
	
	public static String titlebar_ssl_path="titlebar_ssl_path";
	public static String titlebar_ssan_path="titlebar_ssan_path";
	public static String titlebar_left_path="titlebar_left_path";
	public static String titlebar_ds_path="titlebar_ds_path";
	public static String titlebar_ys_path="titlebar_ys_path";
	public static String titlebar_zs_path="titlebar_zs_path";
	
	//右侧区域
	public static String  right_fg_path =   "right_fg_path"; 
	public static String  miantab_lan_c_path =   "miantab_lan_c_path"; 
	public static String  miantab_lan_path =   "miantab_lan_path"; 
	public static String  miantab_lan_b_path =   "miantab_lan_b_path"; 
	public static String  miantab_x_path =   "miantab_x_path"; //选中后 
	public static String  miantab_jt_path =   "miantab_jt_path";
	
	public static String  scroll_htk_x_path =   "scroll_htk_x_path"; //圆形
	public static String  scroll_htk_s_path =   "scroll_htk_s_path";  //上
	public static String  scroll_htk_z_path =   "scroll_htk_z_path";  //中
	
	public static String  scroll_ht_s_path =   "scroll_ht_s_path";  //上
	public static String  scroll_ht_x_path =   "scroll_ht_x_path";  //下
	public static String  scroll_ht_z_path =   "scroll_ht_z_path";  //中
	
	public static String  right_report_path =   "right_report_path";  //报表标签
	public static String  right_report_cwcl_path =   "right_report_cwcl_path";  //财务策略
	public static String  right_report_null_path =   "right_report_null_path";
	public static String  right_base_path =   "right_base_path";  //基础数据
	public static String  right_system_path =   "right_system_path";  //系统服务
	
	
    public static String center_bgimage_unselect_path = "center_bgimage_unselect_path"; //未选中的背景
    public static String center_bgimage_select_path = "center_bgimage_select_path";//选中后背景
    public static String center_bgimage_guide_path = "center_bgimage_guide_path";//导航按钮背景
    
    
    public static String radian_top_right_path = "radian_top_right_path"; //上右弧线
    public static String radian_down_right_path = "radian_down_right_path"; //下右弧线
    public static String radian_top_left_path = "radian_top_left_path"; //上左弧线
    public static String radian_down_left_path = "radian_down_left_path"; //下左弧线
    
    public static String line_vertical_path = "line_vertical_path"; //垂直线
    public static String line_horizontal_path = "line_horizontal_path"; //水平线
    
    private static ImageMap instance=null;
    
    /**
     * Synchronized so that concurrent first calls cannot both run the constructor and read the
     * files twice.
     */
    public synchronized static ImageMap getInstance(){
        if(instance==null){
            instance=new ImageMap();
        }
        return instance;
    }
    private ImageMap(){
    	try {
			String content=IOHelper.readStringFromFileByChar(jsonpath, "GBK");
			if(content==null){
				// A null read is turned into an exception so it lands in the same catch as parse
				// and image errors.
				throw new Exception("无法正确加载json数据文件");
			}
			modelValue =new Gson().fromJson(content, ImageModel.class);
			Enumeration<ImageModel.ImageInfo> en=modelValue.IMAGELIST.elements();
			while(en.hasMoreElements()){
				ImageModel.ImageInfo imageinfo=en.nextElement();
				BufferedImage image=IOHelper.readImageFromFile(imageinfo.IMAGEPATH);
				// If two entries share a code, the later one in the list replaces the earlier
				// image.
				imageMap.put(imageinfo.IMAGECODE, image);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
     
    }
    
    public BufferedImage getImage(String key){
    	// Returns null for a code that was never loaded.
    	return imageMap.get(key);
    }

}
