/*
 * Groups numeric option codes in nested interfaces; PlatForm's members are implicitly public
 * static final ints, 0 to 3.
 */
package cls.hlwp.xdata;

/**
 * ---------------------------------注意:下列数字对应了程序中的选项值---------------------------------------------
 */
// 所有枚举变量都声明在这个接口里面
public interface HLWEnum {
    // 下列的平台是当前通知类位置，不是从注册用户那平台获取的数据
    // ---------------------------------平台选项值---------------------------------------------
    public interface PlatForm {
        int P_ALL = 0;          // 所有的捕获不用区分平台
        int P_WEB = 1;          // Web(重复数据)
        int P_MOBILE = 2;       // 移动端
        int P_WEIXIN = 3;       // 微信 (重复数据)
    }

}
