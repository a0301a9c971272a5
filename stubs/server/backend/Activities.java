/*
 * Stand-in for the backend's Activities pages (/Activities/...), shown in the app's browser: the
 * city services portal, and the prize-draw page, whose button draws through the app's JavaScript
 * bridge (the object "android": GetGift, then GotoLottery, which opens the result screen).
 */
package backend;

final class Activities {

    static void register(Backend b) {
        b.on("/Activities/Service", p -> AssetsManage.page("城市服务",
                "<ul><li>交通违法查询</li><li>出入境办理</li><li>公积金查询</li><li>社保查询</li></ul>"));
        b.on("/Activities/Lottery", p -> AssetsManage.page("幸运抽奖", "<p>每天" + AssetsManage.DRAWS
                + "次抽奖机会，奖品可在“我的奖品”中领取。</p>"
                + "<button onclick=\"android.GetGift();android.GotoLottery();\">开始抽奖</button>"));
    }
}
