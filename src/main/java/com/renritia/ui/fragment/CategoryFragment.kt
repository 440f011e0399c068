/*
 * Builds a tab with two rows of radio buttons, one for categories and one for sort order, and
 * shows the matching books in a three-column grid. The rows are built only the first time tab
 * index 1 resumes, from the category names in AppState's app config. After that, a checked change
 * in either group stores the chosen index and calls requestBooks. requestBooks turns the two
 * stored indexes into a category name and a sort name and asks BookRepository.loadCategory for the
 * books. The fragment is the callback, so the list arrives in onSuccess and replaces the adapter's
 * items.
 */
package com.renritia.ui.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.AnyDataCallback
import app.session.AppState
import app.util.BookRepository
import app.util.DisplayUtil
import com.renritia.base.BaseFragment
import com.renritia.entity.Book
import com.renritia.jetbrains.R
import com.renritia.ui.adapter.AdapterBooks
import com.renritia.ui.widgets.RadioGroupLayout
import com.renritia.ui.widgets.ToolsBar

class CategoryFragment : BaseFragment(), AnyDataCallback {

    private var bookAdapter: AdapterBooks? = null
    /**
     * Null until loadCategories runs, and onTabResumed relies on that to build the filter buttons
     * only once.
     */
    private var categories: List<String>? = null
    /**
     * Index into categories, and also the id of the matching radio button, because button ids are
     * their list indexes.
     */
    private var selectedCategory = 0
    /**
     * Index into sortNames, and also the id of the matching sort button.
     */
    private var selectedSort = 0
    /**
     * These labels are passed unchanged to loadCategory as the sort value, so each label is also
     * the request parameter.
     */
    private val sortNames = arrayListOf("最新", "人气")
    override fun getLayoutId() = R.layout.fragment_category

    override fun initView(savedInstanceState: Bundle?) {
        val appJson = AppState.instance.appJson
        val toolsBar: ToolsBar = findViewOrThrow(R.id.tools_bar)
        toolsBar.applyTheme()
        toolsBar.setBackVisible(false)
        toolsBar.setTitle(appJson?.bookCategory)

        val subtitleView: TextView = findViewOrThrow(R.id.tv_subtitle)
        subtitleView.setText(appJson?.bookSubtitleTotal)

        val recyclerView: RecyclerView = findViewOrThrow(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        bookAdapter = AdapterBooks()
        recyclerView.adapter = bookAdapter
    }

    override fun onTabResumed(index: Int) {
        super.onTabResumed(index)
        if (1 == index && categories == null) {
            loadCategories()
        }
    }

    private fun loadCategories() {
        val appJson = AppState.instance.appJson
        // Storing the list marks the filters as built, even when the list is empty.
        categories = appJson.category

        val height = DisplayUtil.dp2px(30f)
        val padding = DisplayUtil.dp2px(12f)
        // Buttons are 30dp high with 12dp left and top margins. One LayoutParams object is shared by
        // every category button.
        val categoryParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, height)
        categoryParams.setMargins(padding, padding, 0, 0)

        val categoryGroup: RadioGroupLayout = findViewOrThrow(R.id.category_group)
        // Clearing first keeps a second build from adding duplicate buttons.
        categoryGroup.removeAllViews()
        // The config's category list must not be null here, or the non-null assertion throws.
        for (index in categories?.indices!!) {
            val radioButton = RadioButton(categoryGroup.context)
            // Because the view id is the list index, checkedId in the listener can be stored
            // directly as selectedCategory.
            radioButton.id = index
            // With the radio circle removed, only the background drawable shows the button's
            // state.
            radioButton.setButtonDrawable(null)
            radioButton.height = height
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            radioButton.setTextColor(
                AppCompatResources.getColorStateList(categoryGroup.context, R.color.radio_text_color)
            )
            radioButton.setBackgroundResource(R.drawable.radio_background)
            radioButton.setPadding(padding, 0, padding, 0)
            radioButton.gravity = Gravity.CENTER
            radioButton.layoutParams = categoryParams
            val name = categories?.get(index) ?: ""
            radioButton.text = name
            // Marks the stored choice when the buttons are built, for example index 0 on the first
            // build.
            radioButton.isSelected = radioButton.id == selectedCategory
            categoryGroup.addView(radioButton)
        }
        // Registered before the check() call below, so that call can reach requestBooks through
        // this listener.
        categoryGroup.setOnCheckedChangeListener { _, checkedId ->
            selectedCategory = checkedId
            requestBooks()
        }
        categoryGroup.check(selectedCategory)

        val sortGroup: RadioGroupLayout = findViewOrThrow(R.id.sort_group)
        val sortParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, height)
        // Sort buttons get only a left margin, while category buttons also get a top margin.
        sortParams.setMargins(padding, 0, 0, 0)

        sortGroup.removeAllViews()
        sortNames.forEachIndexed { index, element ->
            val radioButton = RadioButton(sortGroup.context)
            // Ids 0 and 1 match the positions in sortNames, so checkedId indexes sortNames
            // directly.
            radioButton.id = index
            radioButton.setButtonDrawable(null)
            radioButton.height = height
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            radioButton.setTextColor(
                AppCompatResources.getColorStateList(sortGroup.context, R.color.radio_text_color)
            )
            radioButton.setBackgroundResource(R.drawable.radio_background)
            radioButton.setPadding(padding, 0, padding, 0)
            radioButton.gravity = Gravity.CENTER
            radioButton.layoutParams = sortParams
            radioButton.text = element
            radioButton.isSelected = radioButton.id == selectedSort
            sortGroup.addView(radioButton)
        }
        sortGroup.setOnCheckedChangeListener { _, checkedId ->
            selectedSort = checkedId
            requestBooks()
        }
        // Requests books for the stored indexes. With both at their default of 0, that is the
        // first category and the first sort name.
        requestBooks(true)
        sortGroup.check(selectedCategory)
    }

    private fun requestBooks(isDelay: Boolean = false) {
        // If categories is null, an empty category name is sent. An index past the end of the list
        // throws.
        val category = categories?.get(selectedCategory) ?: ""
        // selectedSort must be 0 or 1 to index sortNames.
        BookRepository.loadCategory(category, sortNames[selectedSort], this)
    }

    private fun showBooks(books: List<Book>) {
        bookAdapter?.submitList(books)
    }

    override fun onSuccess(data: Any?) {
        // The data is cast to List<Book> and replaces the grid's items.
        showBooks(data as List<Book>)
    }

    override fun onError(code: Int, error: String) {
    }
}
