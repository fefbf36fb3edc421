/*
 * Shows a catalogue of paper templates split across five tabs, where each tab holds several titled
 * sections of papers. onViewCreated builds the whole catalogue in allPapers and copies the first
 * tab's sections into list. A vertical RecyclerView driven by HeaderAdapter shows one row per
 * section, and each row nests a horizontal, start-snapping RecyclerView driven by PaperAdapter.
 * Picking a tab refills list in place and rebinds every row. Tapping a paper image starts
 * PreviewActivity with that paper's name, file, orientation flag and colour list as extras.
 */
package com.welvobex.manypaper

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.android.material.tabs.TabLayout

/**
 * onCreateView only inflates the layout and sets the title, so every view lookup and all adapter
 * wiring happen in onViewCreated.
 */
class PaperFragment : BaseFragment() {

    /**
     * Outer key is the tab position (0 to 4). Inner key is a section title and its value is that
     * section's papers. Both levels come from mapOf, which keeps insertion order, and the adapters
     * rely on that order when they index keys by position.
     */
    private var allPapers: Map<Int, Map<String, List<Paper>>> = emptyMap()

    /**
     * The same map instance is handed to HeaderAdapter. It must therefore be changed with clear
     * and putAll rather than reassigned once the adapter exists, or the adapter would keep showing
     * the old map.
     */
    private var list: MutableMap<String, List<Paper>> = mutableMapOf()

    /**
     * Kept so the tab listener can call notifyDataSetChanged after refilling list.
     */
    private var adapter: HeaderAdapter? = null

    private var recycler_view: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.title = "纸张"
        return inflater.inflate(R.layout.fragment_paper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabLayout: TabLayout = view.findViewById(R.id.tabs)
        tabLayout.addTab(tabLayout.newTab().setText("笔记"))
        tabLayout.addTab(tabLayout.newTab().setText("习惯"))
        tabLayout.addTab(tabLayout.newTab().setText("书写"))
        tabLayout.addTab(tabLayout.newTab().setText("画图"))
        tabLayout.addTab(tabLayout.newTab().setText("创作"))

        // Built on every onViewCreated. For example, tab 1 gets two sections: "计划" with 16 papers
        // and "记忆" with 2. The colour lists are ArrayLists because PaperAdapter passes them
        // through putStringArrayListExtra.
        allPapers = mutableMapOf(
            Pair(0, mapOf(
                Pair("常用", listOf(
                    Paper("A4 横线纸", R.drawable.a4_line, "A4_line", arrayListOf("black", "blue", "red"), false, false),
                    Paper("A4 直纹笔记纸", R.drawable.a4_ruled, "A4_ruled", arrayListOf("black"), false, false),
                    Paper("A4 埃森哲网格笔记", R.drawable.a4_asz, "A4_asz", arrayListOf("black"), false, true),
                    Paper("A4 麦肯锡笔记纸", R.drawable.a4_mkx_line, "A4_mkx_line", arrayListOf("black"), false, true),
                    Paper("A4 麦肯锡笔记纸", R.drawable.a4_mkx, "A4_mkx", arrayListOf("black"), false, true),
                    Paper("A4 康奈尔横线笔记", R.drawable.a4_cornell_line_notes, "A4_cornell_line_notes", arrayListOf("black"), false, false),
                    Paper("A4 康奈尔网格笔记", R.drawable.a4_cornell_grid_notes, "A4_cornell_grid_notes", arrayListOf("black"), false, false),
                    Paper("A4 康奈尔网格笔记", R.drawable.a4_cornell_grid_noborder, "A4_cornell_grid_noborder", arrayListOf("black"), false, false),
                    Paper("A4 表格纸", R.drawable.a4_table, "A4_table", arrayListOf("black"), true, false),
                )),
                Pair("主题", listOf(
                    Paper("A4 电影笔记", R.drawable.a4_movie, "A4_movie", arrayListOf("black"), true, true),
                    Paper("A4 读书笔记", R.drawable.a4_read, "A4_read", arrayListOf("black"), false, true),
                    Paper("A4 摘抄笔记", R.drawable.a4_excerption, "A4_excerption", arrayListOf("black"), false, true),
                    Paper("A4 读书进度纸", R.drawable.a4_book_tracker, "A4_book_tracker", arrayListOf("black"), false, true),
                    Paper("A4 子弹笔记Key", R.drawable.a4_key, "A4_bullet_key", arrayListOf("black"), false, true),
                    Paper("A4 会议记录纸", R.drawable.a4_meeting, "A4_meeting",arrayListOf("black"), false, true),
                    Paper("A4 错题本1", R.drawable.a4_ct_1, "A4_ct_1", arrayListOf("black"), false, false),
                    Paper("A4 错题本2", R.drawable.a4_ct_2, "A4_ct_2", arrayListOf("black"), false, false),
                    Paper("A4 高中英语答题纸1", R.drawable.a4_dt_1, "A4_dt_1", arrayListOf("black"), false, false),
                    Paper("A4 高中英语答题纸2", R.drawable.a4_dt_2, "A4_dt_2", arrayListOf("black"), false, false),
                    Paper("A4 考研英语答题纸1", R.drawable.a4_dt_3, "A4_dt_3", arrayListOf("black"), false, true),
                    Paper("A4 考研英语答题纸2", R.drawable.a4_dt_4, "A4_dt_4", arrayListOf("black"), false, true),
                )),
            )),
            Pair(1, mapOf(
                Pair("计划", listOf(
                    Paper("A4 习惯打卡纸", R.drawable.a4_habit, "A4_habit_tracker", arrayListOf("black"), false, true),
                    Paper("A4 2021年历", R.drawable.a4_calendar, "A4_calendar", arrayListOf("black"), false, true),
                    Paper("A4 年计划", R.drawable.a4_year, "A4_year", arrayListOf("black"), false, true),
                    Paper("A4 日计划纸", R.drawable.a4_day_plan, "A4_day_plan", arrayListOf("black"), false, true),
                    Paper("A4 日计划1", R.drawable.a4_day_plan_2, "A4_day_plan_2", arrayListOf("black"), false, true),
                    Paper("A4 日计划2", R.drawable.a4_day_plan_3, "A4_day_plan_3", arrayListOf("black"), false, true),
                    Paper("A4 月计划纸", R.drawable.a4_month, "A4_month", arrayListOf("black"), false, true),
                    Paper("A4 月计划1", R.drawable.a4_month_2, "A4_month_2", arrayListOf("black"), false, true),
                    Paper("A4 月计划2", R.drawable.a4_month_3, "A4_month_3", arrayListOf("black"), false, true),
                    Paper("A4 周计划纸", R.drawable.a4_week, "A4_week", arrayListOf("black"), false, true),
                    Paper("A4 周计划1", R.drawable.a4_week_2, "A4_week_2", arrayListOf("black"), false, true),
                    Paper("A4 周计划2", R.drawable.a4_week_3, "A4_week_3", arrayListOf("black"), false, true),
                    Paper("A4 课程表", R.drawable.a4_class, "A4_class", arrayListOf("black"),true, true),
                    Paper("A4 记账纸", R.drawable.a4_charge, "A4_charge", arrayListOf("black"), true, true),
                    Paper("A4 四象限工作法", R.drawable.a4_sxx, "A4_sxx", arrayListOf("black"), true,true),
                    Paper("A4 计划清单", R.drawable.a4_100list, "A4_100list", arrayListOf("black"), false, true),
                )),
                Pair("记忆", listOf(
                    Paper("A4 艾宾浩斯遗忘曲线", R.drawable.a4_abhs, "A4_abhs", arrayListOf("black"), false, true),
                    Paper("A4 单词记忆纸", R.drawable.a4_word, "A4_word", arrayListOf("black"), false ,true),
                ))
            )),
            Pair(2, mapOf(
                Pair("中文", listOf(
                    Paper("A4 信笺", R.drawable.a4_letter, "A4_letter", arrayListOf("red"), false, true),
                    Paper("A4 作文纸", R.drawable.a4_zuowen, "A4_zuowen", arrayListOf("black"), false, false),
                    Paper("A4 方格", R.drawable.a4_fg, "A4_fg", arrayListOf("black","blue","green"), false, false),
                    Paper("A4 田字格", R.drawable.a4_tzg, "A4_tzg", arrayListOf("black"), false, false),
                    Paper("A4 回田格", R.drawable.a4_htg, "A4_htg", arrayListOf("black"), false, false),
                    Paper("A4 米字格", R.drawable.a4_mzg, "A4_mzg", arrayListOf("black"), false, false),
                    Paper("A4 回米格", R.drawable.a4_hmg, "A4_hmg", arrayListOf("black"), false, false),
                    Paper("A4 九宫格", R.drawable.a4_jgg, "A4_jgg", arrayListOf("black"), false,false),
                    Paper("A4 十六田格", R.drawable.a4_16tg, "A4_16tg", arrayListOf("black"), false, false),
                    Paper("A4 拼音田字格", R.drawable.a4_pinyin, "A4_pinyin", arrayListOf("black"), false, false),
                    Paper("A4 拼音四线三格", R.drawable.a4_pinyin_four_line, "A4_pinyin_four_line", arrayListOf("black"), false, false),
                )),
                Pair("英文", listOf(
                    Paper("A4 哥特体练字纸", R.drawable.a4_black_letter, "A4_black_letter",arrayListOf("black"), false, false),
                    Paper("A4 英文ES 55°(辅助线)", R.drawable.a4_es_guideline, "A4_ES_guideline", arrayListOf("black"), false, false),
                    Paper("A4 英文ES 55°", R.drawable.a4_es, "A4_ES", arrayListOf("black"), false, false),
                    Paper("A4 英文Italic 80°(辅助线)", R.drawable.a4_italic_guideline, "A4_Italic_guideline", arrayListOf("black"), false, false),
                    Paper("A4 英文Italic 80°", R.drawable.a4_italic, "A4_Italic", arrayListOf("black"), false, false),
                    Paper("A4 四线格", R.drawable.a4_sxg, "A4_sxg",arrayListOf("black","red"), false, false),
                ))
            )),
            Pair(3, mapOf(
                Pair("辅助线", listOf(
                    Paper("A4 点格纸", R.drawable.a4_point, "A4_point", arrayListOf("black", "blue", "red"), false, false),
                    Paper("A4 网格纸", R.drawable.a4_grid, "A4_grid", arrayListOf("black", "blue", "red"), false, false),
                )),
                Pair("设计", listOf(
                    Paper("A4 Logo设计纸", R.drawable.a4_logo, "A4_logo", arrayListOf("black"), false, false),
                    Paper("A4 手机原型设计图", R.drawable.a4_android, "A4_android", arrayListOf("black"), false, true),
                    Paper("A4 平板原型设计图", R.drawable.a4_pad, "A4_pad", arrayListOf("black"), false, true),
                )),
            )),
            Pair(4, mapOf(
                Pair("音乐", listOf(
                    Paper("A4 吉他六线谱", R.drawable.a4_tab, "A4_tab", arrayListOf("black"), false, false),
                    Paper("A4 空白五线谱", R.drawable.a4_music_line_blank, "A4_music_line_blank", arrayListOf("black"), false, false),
                    Paper("A4 康奈尔五线谱", R.drawable.a4_cornell_music, "A4_cornell_music", arrayListOf("black"), false, false),
                    Paper("A4 五线谱", R.drawable.a4_music_line_1, "A4_music_line_1", arrayListOf("black"), false, false),
                    Paper("A4 五线谱", R.drawable.a4_music_line_2, "A4_music_line_2", arrayListOf("black"), false, false),
                )),
                Pair("其他", listOf(
                    Paper("A4 分镜纸", R.drawable.a4_sc, "A4_sc", arrayListOf("black"), true, false),
                    Paper("A4 分镜纸1", R.drawable.a4_sc_2, "A4_sc_2", arrayListOf("black"), false, false),
                    Paper("A4 分镜纸2", R.drawable.a4_sc_3, "A4_sc_3", arrayListOf("black"), false, false),
                    Paper("A4 墨水测试纸", R.drawable.a4_ink_1, "A4_ink_1", arrayListOf("black"), false, true),
                    Paper("A4 墨水测试纸", R.drawable.a4_ink, "A4_ink", arrayListOf("black"), false, true),
                ))
            )),
        )

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
        // default status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing false sets the light-status-bar flag, which gives dark icons. The cast
            // throws if the host activity is not a MainActivity.
            setSystemBarTheme(activity as MainActivity, false);
        }

        recycler_view = view.findViewById(R.id.recycler_view)
        // Allowed because the row list's size changes only through notifyDataSetChanged, not
        // through the RecyclerView's own content.
        recycler_view?.setHasFixedSize(true)

        // toMutableMap makes a copy, so the later list.clear() never touches the section maps held
        // in allPapers.
        list = allPapers.getValue(0).toMutableMap()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Throws if TabLayout ever passes a null tab.
                changeTabTextStyle(tab!!, true)
                // Jumps back to the first section so a new tab does not open part-way down the
                // previous tab's scroll position.
                recycler_view?.scrollToPosition(0)
                list.clear()
                // keys.elementAt(position) walks the ordered key set. Since the keys are 0 to 4 in
                // order, tab 2 resolves to key 2 and loads its "中文" and "英文" sections. getValue
                // throws if the key is absent.
                list.putAll(allPapers.getValue(allPapers.keys.elementAt(tab.position)))
                // A full refresh is needed because the number and titles of sections change
                // between tabs.
                adapter?.notifyDataSetChanged()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                changeTabTextStyle(tab!!, false)
            }

            // Reselecting the current tab intentionally does nothing, so the list keeps its scroll
            // position.
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        changeTabTextStyle(tabLayout.getTabAt(0)!!, true)

        // The anonymous subclass overrides nothing, so this behaves as a plain vertical
        // LinearLayoutManager.
        val linearLayoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {}

        recycler_view?.layoutManager = linearLayoutManager
        // Created last, after list already holds tab 0's sections, so the first layout shows the
        // "常用" and "主题" rows.
        adapter = HeaderAdapter(list)
        recycler_view?.adapter = adapter
    }

    /**
     * Binds one section's papers as horizontal cards. A fresh instance is created for every
     * HeaderAdapter bind.
     */
    class PaperAdapter(val items: List<Paper>) : RecyclerView.Adapter<PaperAdapter.MyViewHolder>() {
        class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var name: TextView = view.findViewById(R.id.paper_name)
            var image: ImageView = view.findViewById(R.id.paper_image)
            /**
             * A badge shown or hidden according to the paper's `new` flag.
             */
            var new_: ImageView = view.findViewById(R.id.newPaper)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.name.text = items[position].papername
            // Both branches set visibility, so a recycled holder that showed the badge for one
            // paper does not keep it for the next. GONE also frees the badge's space.
            holder.new_.visibility = if (items[position].`new`) View.VISIBLE else View.GONE

            holder.image.setImageResource(items[position].imageId)
            // Each bind replaces the previous listener. The paper is looked up by the position
            // captured at bind time.
            holder.image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(view.context, PreviewActivity::class.java)
                    intent.putExtra("paper_name", items[position].papername)
                    intent.putExtra("paper_file", items[position].filename)
                    // Sent under the key "isOrientation"; PreviewActivity must read the same keys
                    // and types.
                    intent.putExtra("isOrientation", items[position].isOrientation)
                    // The colour list is sent as a String ArrayList, for example ["black", "blue",
                    // "red"] for "A4 横线纸".
                    intent.putStringArrayListExtra("paper_colors", items[position].colors)
                    view.context.startActivity(intent)
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            return MyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.paper_page, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * Shows one row per section title. Its list is the fragment's shared map, so it sees whatever
     * the tab listener last put there.
     */
    class HeaderAdapter(val list: Map<String, List<Paper>>) : RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder>() {
        class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var name: TextView = view.findViewById(R.id.paper_name)
            var paperView: RecyclerView = view.findViewById(R.id.paperView)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.paper_recycle, parent, false)
            return HeaderViewHolder(view)
        }

        override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
            // elementAt iterates the key set from the start, so row 1 of tab 0 shows "主题" because
            // mapOf kept insertion order.
            holder.name.text = list.keys.elementAt(position)
            // Built as vertical and then switched to horizontal on the next line, which gives a
            // horizontal list.
            val linearLayoutManager = object : LinearLayoutManager(holder.paperView.context, LinearLayoutManager.VERTICAL, false) {}
            linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

            holder.paperView.setHasFixedSize(true)
            // SnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener
            // is already set. A recycled holder still carries the one from its previous bind, and
            // that helper's scroll listener, so both are cleared first.
            holder.paperView.onFlingListener = null
            holder.paperView.clearOnScrollListeners()
            // A new layout manager is assigned on every bind instead of reusing the recycled
            // holder's old one.
            holder.paperView.layoutManager = linearLayoutManager

            // 横向列表滑动时不让父布局拦截触摸事件
            holder.paperView.setOnTouchListener(object : View.OnTouchListener {
                // Claiming the gesture on DOWN and MOVE stops the vertical parent from taking
                // horizontal swipes. UP releases the claim so later vertical scrolling works
                // again.
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    when (event.action){
                        MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN ->
                            view.parent.requestDisallowInterceptTouchEvent(true)
                        MotionEvent.ACTION_UP ->
                            view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                    // Returning false leaves the event unconsumed, so the nested RecyclerView
                    // still scrolls and flings with it.
                    return false
                }
            })

            // Snaps the nearest card to the row's start edge after a fling. This only works
            // because the fling listener was cleared above.
            GravitySnapHelper(Gravity.START).attachToRecyclerView(holder.paperView)
            // The key comes from this map's own key set, so the lookup finds a list and the null
            // branch of let is not taken in practice.
            holder.paperView.adapter = list[list.keys.elementAt(position)]?.let { PaperAdapter(it) }
        }

        /**
         * One row per section, for example 2 rows for each of the five tabs in allPapers.
         */
        override fun getItemCount(): Int {
            return list.keys.size
        }

    }

    /**
     * The default tab label cannot take a text appearance here, so a custom TextView layout is
     * attached the first time and reused on later calls.
     */
    private fun changeTabTextStyle(tab: TabLayout.Tab, bold: Boolean) {
        if (tab.customView == null) {
            tab.setCustomView(R.layout.design_layout_tab_text)
        }
        // Bold styling marks the selected tab; the listener calls this with true on select and
        // false on unselect.
        if (bold) {
            (tab.customView as TextView).setTextAppearance(
                context,
                R.style.TabLayoutBoldTextSize
            )
        } else {
            (tab.customView as TextView).setTextAppearance(
                context,
                R.style.TabLayoutNormalTextSize
            )
        }
        (tab.customView as TextView).text = tab.text
    }

    /**
     * Callers must check the SDK level first, as onViewCreated does.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    // 更改状态栏图标颜色, pIsDark 为是否深色模式
    private fun setSystemBarTheme(pActivity: Activity, pIsDark: Boolean) {
        // Starting from the current flags keeps every other system UI bit. For example, if only
        // the light bit is set and pIsDark is true, `and inv()` clears it to 0; with pIsDark
        // false, `or` sets it again.
        var lFlags = pActivity.window.decorView.systemUiVisibility
        pActivity.window.decorView.systemUiVisibility =
            if (pIsDark) lFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() else lFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
