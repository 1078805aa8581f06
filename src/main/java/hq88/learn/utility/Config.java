/*
 * Holds string constants: one action name and a set of codes written as two-digit strings, grouped
 * by tens digit as the Chinese comments show: 1x for the evaluation scheme, 2x for plans, 3x for
 * courses, 4x for certificate groups and 5x for reports.
 */
package hq88.learn.utility;

public class Config {
    //关于更新的消息
    public static final String ACTION_UPDATA_CHAT = "updata_chat";

    public static final String ACTION_KC = "30";//初始化课程分组
    public static final String ACTION_WDJH = "21";//初始化我的计划
    public static final String ACTION_ZPJH = "22";//初始化职评计划
    public static final String ACTION_ZPKC = "32";//初始化职评课程
    public static final String ACTION_GWKC = "31";//初始化岗位课程
    public static final String ACTION_TJKC = "33";//初始化推荐课程
    /**
     * These three carry on the 3x course range after 30 to 33 and have no comment.
     */
    public static final String ACTION_SQKC = "34";
    public static final String ACTION_ZZKC = "35";
    public static final String ACTION_CSKC = "36";

    public static final String ACTION_ZS = "41";//加载培训证书分组


    public static final String ACTION_GRBB = "51";//个人报表
    public static final String ACTION_GSPM = "52";//公司排名
    public static final String ACTION_JF = "53";//学习积分
    public static final String ACTION_JL = "54";//奖励
    public static final String ACTION_FX = "55";//风险
    public static final String ACTION_BJ = "56";//偏离报警

    /**
     * Together with the entries above, the report codes run from 51 through 58 without gaps.
     */
    public static final String ACTION_GSBB = "57";//公司报表
    public static final String ACTION_BMBB = "58";//部门报表

    //评估机制
    public static final String ACTION_PXFA = "11";//培训方案
    public static final String ACTION_PXLC = "12";//培训流程
    public static final String ACTION_KHZD = "13";//考核制度
    public static final String ACTION_FYZD = "14";//费用制度
}
