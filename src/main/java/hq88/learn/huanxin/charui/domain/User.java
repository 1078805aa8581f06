package hq88.learn.huanxin.charui.domain;

/**
 * 环信通讯录中的联系人（通讯录以用户名为键保存）
 */
public class User {

}
