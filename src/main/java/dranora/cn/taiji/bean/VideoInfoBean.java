/*
 * Holds one video's detail and implements Serializable. price is a double and playTime an int.
 * isCreate starts false and orderId stays null until set. isLook is an int flag.
 */
package dranora.cn.taiji.bean;

import java.io.Serializable;

public class VideoInfoBean  implements Serializable {

    /**
     * VideoTitle : amob
     * Price : 11.1000
     * ImgUri : /Modules/Resource/b2c54c55-d451-4c69-a903-435e8cf84a06.png
     * VideoUri : /Modules/Resource/动画+香肠成长.mp4
     * PlayTime : 22
     * ID : 3
     */
    public boolean isCreate =false;
    public String orderId;
    public String videoTitle;
    public double price;
    public String imgUri;
    public String videoUri;
    public int playTime;
    public int id;
    public String shareUri;
    public int isLook;

}
