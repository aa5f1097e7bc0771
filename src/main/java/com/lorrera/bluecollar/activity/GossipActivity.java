package com.lorrera.bluecollar.activity;

/**
 * 八卦（首页帖子列表）：不带 whichPage 时 GossipMyPostActivity 即以首页模式承载 GossipFragment
 */
public class GossipActivity extends GossipMyPostActivity {
}
