package dranora.cn.taiji.hx.domain;

/**
 * 功能描述  视频实体类
 */

public class VideoEntity {
    /***数据库查询到的id     */
    public int ID;
    /***视频标题     */
    public String title;
    /***视频时长     */
    public int duration;
    /***视频大小     */
    public int size;
    /***文件路径     */
    public String filePath;
}
