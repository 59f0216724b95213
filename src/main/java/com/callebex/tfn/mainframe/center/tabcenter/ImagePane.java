/*
 * A transparent Swing label that paints one widget of the center pane, choosing how to draw from
 * its type string. Image types draw a stored image, optionally over a centred background. Guide
 * types layer a back image, the main image and an overlay. Line and arrowhead types draw vector
 * shapes between the widget's start and end points. Relation types build brackets, corners and
 * tick rows from shared arc and line images stretched to the preferred size. getImagePaneSize sets
 * that size from the widget's coordinates, and paint lays shapes out against it.
 */
package com.callebex.tfn.mainframe.center.tabcenter;

import com.callebex.tfn.mainframe.help.ImageMap;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class ImagePane extends JLabel {
	private static final long serialVersionUID = 2452388141715897304L;
	private BufferedImage image;
	private BufferedImage bgImage;
	private BufferedImage backImage;//背景图片
	/**
	 * Holds the x offsets of the ticks drawn by the top_point and bottom_point relation shapes.
	 * Those branches iterate it, so it must be set for them.
	 */
	private int[] pointarray;
	/**
	 * Sets the length in pixels of each tick, which is also the height the tick row takes from the
	 * pane.
	 */
	private int pointlen = 15;
	private CenterPaneWidgetInfo widgetInfo;
	private String type = "image";
	/**
	 * drawArrowhead overwrites this on each call to record which axis the arrow snapped to.
	 */
	private int direction = 0;//0：水平，默认值；1：垂直
	/**
	 * H is how far back along the shaft the barb corners sit, and L is how far they sit to each
	 * side. With 15 and 10, each barb is about 18 pixels long at about 33.7 degrees.
	 */
	private double H = 15;
	private double L = 10;//箭头的长度和箭头的角度
	
	/**
	 * Sizes the pane to the image exactly; widgetInfo is not set by this constructor.
	 */
	public ImagePane(BufferedImage bufImage,String type) {
		this.setOpaque(false);
		this.image = bufImage;
		this.type = type;
		this.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
	}
	
	public ImagePane(BufferedImage bufImage,CenterPaneWidgetInfo info) {
		this.setOpaque(false);
		this.image = bufImage;
		this.widgetInfo = info;
		this.type = info.type;
		this.setPreferredSize(getImagePaneSize(image, info, type));
	}
	
	/**
	 * Builds shapes that have no main image, such as the point rows that use array as tick
	 * offsets, and sizes the pane from the widget's coordinates.
	 */
	public ImagePane(CenterPaneWidgetInfo info,int[] array) {
		this.setOpaque(false);
		this.image = null;
		this.widgetInfo =info;
		this.type = info.type;
		this.pointarray = array;
		this.setPreferredSize(getImagePaneSize(image, info, type));
	}
	
	public static Dimension getImagePaneSize(BufferedImage image,CenterPaneWidgetInfo info,String type){
		Dimension result = new Dimension(0, 0);
		 if (CenterPaneWidgetInfo.TYPE_IMAGELINE.equals(type)) {
			// A width below 1 with a positive heigh marks a vertical image line. For example,
			// width 0, heigh 40 and a 3x5 image give 4x40. Otherwise the size is info.width by the
			// image height plus one.
			if (1 > info.width && info.heigh > 0) {
				result= new Dimension(image.getWidth()+1, info.heigh);
			} else {
				result= new Dimension(info.width, image.getHeight()+1);
			}
		} else if (CenterPaneWidgetInfo.TYPE_GUIDE.equals(type)) {
			// With a begRefCode, the guide spans its horizontal extent, so x 10 and endx 110 give
			// width 101. Without one, the size is the image size plus one.
			if (info.begRefCode != null && info.begRefCode.length() > 0) {
				result= new Dimension(Math.abs(info.endx - info.x) + 1,
						image.getHeight());
			} else {
				result= new Dimension(image.getWidth() + 1,
						image.getHeight() + 1);
			}
		} else if (CenterPaneWidgetInfo.TYPE_RELATION.equals(type)) {
			// Relation sizes come from nodeCode prefixes. Brackets take one arc image's width or
			// height plus the coordinate span on the other axis, and corners and point rows take
			// both spans plus one. A nodeCode matching none of the prefixes leaves 0x0.
			if (info.nodeCode.startsWith("left_include")
					|| info.nodeCode.startsWith("right_include")) {
				BufferedImage radian = ImageMap.getInstance().getImage(
						ImageMap.radian_top_right_path);
				result= new Dimension((radian.getWidth() + 1), (Math
						.abs(info.endy - info.y) + 1));
			} else if (info.nodeCode.startsWith("top_include")
					|| info.nodeCode.startsWith("bottom_include")) {
				BufferedImage radian = ImageMap.getInstance().getImage(
						ImageMap.radian_down_left_path);
				result= new Dimension(
						(Math.abs(info.endx - info.x) + 1), radian
								.getHeight() + 1);
			} else if (info.nodeCode.startsWith("right_down_corner")
					|| info.nodeCode.startsWith("left_down_corner")) {
				result= new Dimension(Math
						.abs(info.endx - info.x) + 1, Math
						.abs(info.endy - info.y) + 1);
			} else if (info.nodeCode.startsWith("complex_right_top")) {
				result= new Dimension(Math
						.abs(info.endx - info.x) + 1, Math
						.abs(info.endy - info.y) + 1);
			} else if (info.nodeCode.startsWith("line_horizontal")) {
				BufferedImage line = ImageMap.getInstance().getImage(
						ImageMap.line_horizontal_path);
				result= new Dimension(Math
						.abs(info.endx - info.x) + 1, line
						.getHeight());
			} else if (info.nodeCode.startsWith("top_point")||info.nodeCode.startsWith("bottom_point")) {
				result= new Dimension(Math
						.abs(info.endx - info.x) + 1, Math
						.abs(info.endy - info.y) + 1);
			}
		}
		return result;
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (CenterPaneWidgetInfo.TYPE_IMAGE.equals(this.type)||CenterPaneWidgetInfo.TYPE_FIXIMAGE.equals(this.type)||
				CenterPaneWidgetInfo.TYPE_TITLEIMAGE.equals(this.type)) {
			// The background is centred under the image and then shifted 3 left and 7 up: a 60x60
			// image with a 40x40 background gives x 7 and y 3. It is drawn first so the image
			// covers it.
			if (bgImage != null) {
				int x = (image.getWidth() - bgImage.getWidth()) / 2 - 3;
				int y = (image.getHeight() - bgImage.getHeight()) / 2 - 7;
				g.drawImage(bgImage, x, y, this);
			}
			g.drawImage(image, 0, 0, this);
		}else if(CenterPaneWidgetInfo.TYPE_GUIDE.equals(this.type)){
			if(backImage!=null){
				g.drawImage(backImage, 0, 0, this);
			}
			// With a begRefCode, the image is stretched to the full preferred width at its own
			// height. Otherwise it is drawn unscaled one pixel in, and bgImage then overlays it at
			// that same offset.
			if (widgetInfo.begRefCode != null && widgetInfo.begRefCode.length() > 0) {
				g.drawImage(image, 0, 0, this.getPreferredSize().width, image.getHeight(), this);
			} else {
				g.drawImage(image, 1, 1, this);
			}
			if (bgImage != null) {
				g.drawImage(bgImage, 1, 1, this);
			}
		}else if(CenterPaneWidgetInfo.TYPE_ARROWHEAD.equals(this.type)){
			// Endpoints are made relative to the widget's own origin, so the shape spans the
			// distance between its start and end points.
			drawArrowhead(5,5,widgetInfo.endx-widgetInfo.x,widgetInfo.endy-widgetInfo.y,g);
		}else if (CenterPaneWidgetInfo.TYPE_LINE.equals(this.type)) {
			drawLine(1,1,widgetInfo.endx-widgetInfo.x,widgetInfo.endy-widgetInfo.y,g);
		}else if(CenterPaneWidgetInfo.TYPE_IMAGELINE.equals(this.type)){
			// Uses the same test as getImagePaneSize, so the stretched image fills exactly the
			// size chosen there.
			if(1>widgetInfo.width&&widgetInfo.heigh>0){
				g.drawImage(image, 0, 0,image.getWidth(), widgetInfo.heigh, this);
			}else{
				g.drawImage(image, 0, 0, widgetInfo.width ,image.getHeight(), this);
			}
		}else if (CenterPaneWidgetInfo.TYPE_RELATION.equals(this.type)) {
			int x = 0;
			int y = 0;
			// All relation shapes are composed from these six shared images, which are fetched
			// from ImageMap on each paint.
			BufferedImage radian_top_left = ImageMap.getInstance().getImage(
					ImageMap.radian_top_left_path);
			BufferedImage radian_down_left = ImageMap.getInstance().getImage(
					ImageMap.radian_down_left_path);
			BufferedImage radian_top_right = ImageMap.getInstance().getImage(
					ImageMap.radian_top_right_path);
			BufferedImage radian_down_right = ImageMap.getInstance().getImage(
					ImageMap.radian_down_right_path);
			BufferedImage line_vertical = ImageMap.getInstance().getImage(
					ImageMap.line_vertical_path);
			BufferedImage line_horizontal = ImageMap.getInstance().getImage(
					ImageMap.line_horizontal_path);
			// The left bracket puts arcs at the top and bottom, then a vertical line that starts
			// one pixel inside the top arc and ends where the bottom arc begins. For height 100
			// with 10-pixel arcs, the line runs from y 9 for 81 pixels.
			if (widgetInfo.nodeCode.startsWith("left_include")) {
				g.drawImage(radian_top_left, x, y, radian_top_left.getWidth(),
						radian_top_left.getHeight(), this);
				y = this.getPreferredSize().height - radian_down_left.getHeight();
				g.drawImage(radian_down_left, x, y, radian_top_left.getWidth(),
						radian_down_left.getHeight(), this);
				y = radian_top_left.getHeight() - 1;
				int height = this.getPreferredSize().height
						- radian_down_left.getHeight()
						- radian_top_left.getHeight()+1;
				g.drawImage(line_vertical, x + 1, y, line_vertical.getWidth(),
						height, this);
			} else if (widgetInfo.nodeCode.startsWith("right_include")) {
				g.drawImage(radian_top_right, x, y,
						radian_top_right.getWidth(),
						radian_top_right.getHeight(), this);
				y = this.getPreferredSize().height - radian_down_right.getHeight();
				g.drawImage(radian_down_right, x, y,
						radian_top_right.getWidth(),
						radian_down_right.getHeight(), this);
				// Mirrors the left bracket, with the vertical line two pixels in from the arcs'
				// right edge.
				y = radian_top_right.getHeight() - 1;
				x = radian_top_right.getWidth() - 2;
				int height = this.getPreferredSize().height
						- radian_down_right.getHeight()
						- radian_top_right.getHeight()+1;
				g.drawImage(line_vertical, x, y, line_vertical.getWidth(),
						height, this);
			} else if (widgetInfo.nodeCode.startsWith("top_include")) {
				// top_include 不绘制
			} else if (widgetInfo.nodeCode.startsWith("bottom_include")) {
				// The bottom bracket puts arcs at the left and right ends, joined by a horizontal
				// line at the arcs' lower edge that overlaps each arc by one pixel.
				g.drawImage(radian_down_left, x, y,
						radian_down_left.getWidth(),
						radian_down_left.getHeight(), this);
				x = this.getPreferredSize().width - radian_down_right.getWidth();
				g.drawImage(radian_down_right, x, y,
						radian_top_right.getWidth(),
						radian_down_right.getHeight(), this);
				y = radian_down_left.getHeight() - 1;
				x = radian_down_left.getWidth() - 1;
				int width = this.getPreferredSize().width
						- radian_down_left.getWidth()
						- radian_down_right.getWidth() + 2;
				g.drawImage(line_horizontal, x, y, width,
						line_horizontal.getHeight(), this);
			} else if (widgetInfo.nodeCode.startsWith("right_down_corner")) {
				// Places the arc in the bottom right, with a line along the bottom and a line down
				// the right edge, each running two pixels into the arc.
				x = this.getPreferredSize().width
						- radian_down_right.getWidth();
				y = this.getPreferredSize().height
						- radian_down_right.getHeight();
				g.drawImage(radian_down_right, x, y,
						radian_down_right.getWidth(),
						radian_down_right.getHeight(), this);
				x = 0;
				y = this.getPreferredSize().height
						- line_horizontal.getHeight();
				int width = this.getPreferredSize().width
						- radian_down_right.getWidth() + 2;
				g.drawImage(line_horizontal, x, y, width,
						line_horizontal.getHeight(), this);
				x = this.getPreferredSize().width
						- line_vertical.getWidth() - 1;
				y = 0;
				int height = this.getPreferredSize().height
						- radian_down_right.getHeight() + 2;
				g.drawImage(line_vertical, x, y, line_vertical.getWidth(),
						height, this);
			} else if (widgetInfo.nodeCode.startsWith("left_down_corner")) {
				// Mirrors the previous corner with the arc in the bottom left; the vertical line
				// sits one pixel in from the left edge.
				x = 0;
				y = this.getPreferredSize().height
						- radian_down_left.getHeight();
				g.drawImage(radian_down_left, x, y,
						radian_down_left.getWidth(),
						radian_down_left.getHeight(), this);
				x = 1;
				y = 0;
				int height = this.getPreferredSize().height
						- radian_down_left.getHeight() + 2;
				g.drawImage(line_vertical, x, y, line_vertical.getWidth(),
						height, this);
				x = radian_down_left.getWidth() - 1;
				y = this.getPreferredSize().height
						- line_horizontal.getHeight();
				int width = this.getPreferredSize().width
						- radian_down_left.getWidth() + 2;
				g.drawImage(line_horizontal, x, y, width,
						line_horizontal.getHeight(), this);
			} else if (widgetInfo.nodeCode.startsWith("complex_right_top")) {
				// Draws a line across the top, a full-height line at the right edge, and a fixed
				// 36-pixel stub along the bottom that ends at the right line.
				g.drawImage(line_horizontal, x, y,
						this.getPreferredSize().width,
						line_horizontal.getHeight(), this);
				x = this.getPreferredSize().width - 2;
				g.drawImage(line_vertical, x, y, line_vertical.getWidth(),
						this.getPreferredSize().height, this);
				x = x - 36;
				y = this.getPreferredSize().height - 2;
				g.drawImage(line_horizontal, x, y, 36,
						line_horizontal.getHeight(), this);
			} else if (widgetInfo.nodeCode.startsWith("line_horizontal")) {
				int width = this.getPreferredSize().width + 4;
				g.drawImage(line_horizontal, x, y, width,
						line_horizontal.getHeight(), this);
			} else if (widgetInfo.nodeCode.startsWith("top_point")) {
				// With a begRefCode, this draws a stem down the centre, a bar at height minus
				// pointlen, and ticks hanging from the bar to the bottom. A 200x60 pane puts the
				// stem at x 100 for 45 pixels and the ticks from y 45 to 60.
				if (widgetInfo.begRefCode != null && widgetInfo.begRefCode.length() > 0) {
					x = this.getPreferredSize().width / 2;
					int height = this.getPreferredSize().height - pointlen;
					g.drawImage(line_vertical, x, y, line_vertical.getWidth(), height, this);
					x = 0;
					y = height;
					g.drawImage(line_horizontal, x, y, this.getPreferredSize().width, line_horizontal.getHeight(), this);
					for(int point:pointarray){
						g.drawImage(line_vertical, point, y, line_vertical.getWidth(), pointlen, this);
					}
				}else {
					// Without a begRefCode, the bar runs along the top and the ticks hang from y
					// 0.
					g.drawImage(line_horizontal, x, y, this.getPreferredSize().width, line_horizontal.getHeight(), this);
					for(int point:pointarray){
						g.drawImage(line_vertical, point, y, line_vertical.getWidth(), pointlen, this);
					}
				}
			} else if (widgetInfo.nodeCode.startsWith("bottom_point")) {
				// Draws only without a begRefCode: the bar sits pointlen down and the ticks rise
				// from y 0 to meet it. With a begRefCode nothing is drawn.
				if (widgetInfo.begRefCode == null || widgetInfo.begRefCode.length() <= 0) {
					y = y+pointlen;
					g.drawImage(line_horizontal, x, y, this.getPreferredSize().width, line_horizontal.getHeight(), this);
					y = 0;
					for(int point:pointarray){
						g.drawImage(line_vertical, point, y, line_vertical.getWidth(), pointlen, this);
					}
				}
			}
		}
	}

	public void setImage(BufferedImage bufImg) {
		this.image = bufImg;
	}

	public void setBgImage(BufferedImage bufImg) {
		this.bgImage = bufImg;
	}
	public void setBackImage(BufferedImage bufImg) {
		this.backImage = bufImg;
		// A non-null back image replaces the preferred size set by the constructor.
		if(backImage!=null){
			setPreferredSize(new Dimension(backImage.getWidth(), backImage.getHeight()));
		}
	}

	public String getType() {
		return type;
	}

	public void setPointarray(int[] pointarray) {
		this.pointarray = pointarray;
	}

	/** 
     * 画直线 
     * @param sx 起点x坐标  
     * @param sy 起点y坐标  
     * @param ex 终点x坐标  
     * @param ey 终点y坐标  
     * @param g 
     */  
	public void drawLine(int sx, int sy, int ex, int ey, Graphics g){  
        // Snaps the segment to its dominant axis, favouring horizontal on a tie, so (1,1) to
        // (30,8) becomes (1,1) to (30,1).
        if(Math.abs(ex - sx)>=Math.abs(ey - sy)){//自身如果是水平线条。即ex大  
             ey = sy;  
        }else{//自身如果是垂直线条。即ey大  
             ex = sx;  
        }  
        g.drawLine(sx, sy, ex, ey);  
    }  
    
    /** 画一个箭头  
     * @param sx 箭头从哪点开始x  
     * @param sy 箭头从哪点开始y  
     * @param ex 箭头在哪点结束x  
     * @param ey 箭头在哪点结束y  
     * @param g2  
     */  
    public void drawArrowhead(int sx, int sy, int ex, int ey, Graphics g2){  
        int rectwidth=7;//长方形的宽度  
          
        int x3=0;  
        int y3=0;  
        int x4=0;  
        int y4=0;  
        //箭头角度和长度  
          
        double awrad=Math.atan(L / H); //箭头角度   
        double arraow_len = Math.sqrt(L * L + H * H); //箭头的长度   
                
        //判断是水平线还是垂直线  
        if(Math.abs(ex - sx)>=Math.abs(ey - sy)){  
            direction=0;  
            ey=sy;  
        }else{  
            direction=1;  
            ex=sx;  
        }  
         
        // The shaft vector is rotated by plus and minus the barb angle and scaled to the barb
        // length, and the results are subtracted from the tip to give the head's two back corners.
        // For (5,5) to (65,5), the vectors are (15,10) and (15,-10), so the corners are (50,-5)
        // and (50,15).
        double[] arrXY_1 =rotateVec(ex-sx,ey-sy,awrad,true,arraow_len);//算箭头左斜线的倾斜角度  
        double[] arrXY_2 =rotateVec(ex-sx,ey-sy,-awrad,true,arraow_len);//箭头右斜线的倾斜角度  
          
        double x_3 = ex - arrXY_1[0]; //(x3,y3)是第一端点  
        double y_3 = ey - arrXY_1[1];  
        double x_4 = ex - arrXY_2[0]; //(x4,y4)是第二端点  
        double y_4 = ey - arrXY_2[1];  
        // intValue truncates toward zero rather than rounding.
        Double X3 = new Double(x_3);//取整  
        x3 = X3.intValue();  
        Double Y3 = new Double(y_3);  
        y3 = Y3.intValue();  
        Double X4 = new Double(x_4);  
        x4 = X4.intValue();  
        Double Y4 = new Double(y_4);  
        y4 = Y4.intValue();  
          
        //画箭头的两个脚  
        if(direction==0){  
            // The shaft is a rectangle rectwidth thick that ends H short of the tip, where the
            // head's base lies. The head is moved rectwidth/2 (3) across to centre on the shaft,
            // so in the example the rectangle runs from x 5 to 50.
            g2.drawRect(sx, sy, ex-sx-new Double(H).intValue(), rectwidth);  
            g2.drawPolygon(new int[]{ex,x3,x4},new int[]{ey+rectwidth/2,y3+rectwidth/2,y4+rectwidth/2}, 3);  
        }else{  
            g2.drawRect(sx, sy,rectwidth, ey-sy-new Double(H).intValue());  
            g2.drawPolygon(new int[]{ex+rectwidth/2,x3+rectwidth/2,x4+rectwidth/2},new int[]{ey,y3,y4}, 3);  
        }   
    }  
    
    /**
     * Rotates (px,py) by ang radians with the standard rotation formula. When isChLen is true, it
     * then rescales the result to newLen while keeping its direction.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {   
        double mathstr[] = new double[2];   
        // 矢量旋转函数，参数分别是(向量x坐标，向量y坐标，旋转角弧度，是否改变长度，新长度)   
        double vx = px * Math.cos(ang) - py * Math.sin(ang);   
        double vy = px * Math.sin(ang) + py * Math.cos(ang);   
        double d;   
        if (isChLen) {   
            d = Math.sqrt(vx * vx + vy * vy);   
            vx = vx / d * newLen;   
            vy = vy / d * newLen;   
            mathstr[0] = vx;   
            mathstr[1] = vy;   
        }   
        return mathstr;   
    }
}
