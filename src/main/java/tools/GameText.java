package tools;

import javax.microedition.lcdui.Image;

/**
 * 游戏文字表与读取画面图片
 */
public final class GameText {

	/** 读取画面的提示 */
	public static String[] tipMessages = {
		"提示：按1键使用生命药水，按3键使用法力药水。",
		"提示：按0键施放法术，需要消耗法力。",
		"提示：在战斗场景按7键进入爆发状态。",
		"提示：按9键查看地图。",
		"提示：左软键打开菜单，右软键查看任务日志。",
		"提示：走到人物身边即可与之交谈。"
	};

	/** 状态提示，按 StatusOverlay.statusType 取用；[0] 同时是小地图的提示 */
	public static String[] hintMessages = {
		"此处没有地图",
		"尚未习得法术",
		"没有药品了",
		"法力不足",
		"此处无法使用",
		"无法使用",
		"该物品无法在此使用"
	};

	/** [0..3] 游戏菜单的页签，[4] 标题菜单的声音设置 */
	public static String[] menuItems = { "装备", "物品", "系统", "存档", "声音" };

	public static String[] soundOptions = { "开", "关" };

	/** 帮助页，[0] 为标题 */
	public static String[] endingStory = {
		"帮助",
		"方向键或2、4、6、8键行走，走到人物身边即可交谈，走到宝箱旁即可打开。",
		"5键或确定键翻页。0键施放法术，1键、3键使用药水，7键爆发，9键查看地图。",
		"左软键打开菜单，可使用物品、更换装备和存档；右软键查看任务日志。",
		"击败怪物获得经验和金钱，完成任务，打倒首领。"
	};

	public static String[] aboutInfo = {
		"关于",
		"一款240x320手机上的动作角色扮演游戏。",
		"版本 1.0"
	};

	/** 开场故事，8 行 */
	public static String[] introStory = {
		"很久以前，",
		"山下有个小村庄。",
		"近来怪物横行，",
		"村民不敢出门。",
		"少年拿起长剑，",
		"决心为村子除害。",
		"冒险从这里开始，",
		"前路多有艰险。"
	};

	/** 场景名，按 GameConfig.stage 取用 */
	public static String[] sceneNames = {
		"传送阵", "山顶", "小路", "小路", "小路", "小路", "小路", "荒野",
		"村庄", "荒野", "山洞", "荒野", "荒野", "荒野", "荒野", "小路",
		"荒野", "荒野", "荒野", "冰窟", "小路", "荒野", "荒野", "小路",
		"小路", "小路", "古塔", "古塔", "古塔"
	};

	public static Image loadingWordImage = DrawUtil.loadImage("/ui/loadword.png");

	public static Image loadingImage = DrawUtil.loadImage("/ui/loading.png");
}
