package dranora.cn.taiji.hx.runtimepermissions;

/***
 *  权限状态枚举类
 *
 */
enum Permissions {
    GRANTED,//授予
    DENIED,//拒绝
    NOT_FOUND
}
