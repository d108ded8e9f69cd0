/*
 * Loads one note by the id in the starting intent and shows its attachments in a ViewPager2, one
 * full-size image per page. The view model owns the attachment names and the current position. The
 * pager and the view model keep each other's position in step, and each side checks for equality
 * before it writes back, so neither loops. Share looks up the file by the current page's name.
 * Delete goes through the view model, which offers undo in a snackbar.
 */
package panama.android.notes

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.runBlocking
import panama.android.notes.databinding.ActivityAttachmentViewerBinding
import panama.android.notes.model.Entry

/**
 * Pages through the images of one note (EXTRA_ENTRY_ID), starting at EXTRA_INITIAL_POSITION.
 * The current image can be shared or deleted; a deletion can be undone.
 */
class AttachmentViewerActivity : BaseNotesActivity() {

    private val views by lazy { ActivityAttachmentViewerBinding.inflate(layoutInflater) }

    /**
     * Set only on a first start. After recreation it stays null, so the view model factory loads
     * the note again and falls back to an empty Entry when the id no longer resolves.
     */
    private var initialEntry: Entry? = null

    override val viewModel: AttachmentViewerViewModel by viewModels {
        viewModelFactory {
            initializer { AttachmentViewerViewModel(application, initialEntry ?: loadEntry() ?: Entry()) }
        }
    }

    private val pagerAdapter = PagerAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id or an unknown note closes the viewer before any view or the view model is
        // touched.
        if (savedInstanceState == null) {
            initialEntry = loadEntry()
            if (initialEntry == null) {
                finish()
                return
            }
        }

        setContentView(views.root)
        views.toolbar.setNavigationOnClickListener { finish() }
        views.toolbar.inflateMenu(R.menu.attachment_viewer)
        views.toolbar.setOnMenuItemClickListener(::onMenuItemClick)
        views.pager.adapter = pagerAdapter
        views.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position != viewModel.position.value) viewModel.setPosition(position)
            }
        })

        if (savedInstanceState == null) {
            // Only on a first start; after recreation the view model already holds the position.
            viewModel.setPosition(intent.getIntExtra(EXTRA_INITIAL_POSITION, 0))
        }

        viewModel.titleText.observe(this) { views.toolbar.title = it }
        viewModel.subtitle.observe(this) { views.toolbar.subtitle = it }
        viewModel.attachments.observe(this) { names ->
            pagerAdapter.submit(names)
            // Re-applied after every list change, so the pager shows the view model's page and not
            // wherever the data set change left it.
            views.pager.setCurrentItem(viewModel.position.value ?: 0, false)
        }
        viewModel.position.observe(this) {
            if (views.pager.currentItem != it) views.pager.setCurrentItem(it, false)
        }
        viewModel.undoPoint.observe(this) { it?.let { point -> viewModel.showUndo(views.pager, point.first, point.second) } }
        viewModel.flags.observe(this) { setWindowFlagSecure(it.isInVault()) }
    }

    private fun loadEntry(): Entry? {
        val id = intent.getStringExtra(EXTRA_ENTRY_ID) ?: return null
        // Blocks the calling thread, here the main thread, until the repository answers.
        return runBlocking { entryRepository.get(id) }
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        val position = views.pager.currentItem
        when (item.itemId) {
            // getOrNull covers an empty pager, whose currentItem 0 has no name; then nothing is
            // shared.
            R.id.menu_share -> pagerAdapter.names.getOrNull(position)
                ?.let { attachmentManager.findAttachment(it) }
                ?.let { shareSingleFile(it, "image/jpeg") }
            R.id.menu_delete -> viewModel.removeAttachment(position)
            else -> return false
        }
        return true
    }

    private inner class PagerAdapter : RecyclerView.Adapter<PagerAdapter.PageHolder>() {
        var names: List<String> = listOf()
            private set

        fun submit(names: List<String>) {
            this.names = names
            notifyDataSetChanged()
        }

        override fun getItemCount() = names.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.scaleType = ImageView.ScaleType.FIT_CENTER
            return PageHolder(image)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            // Each page resolves its name to a file when it is bound, and shows a placeholder
            // until the image arrives.
            attachmentManager.loadImage(attachmentManager.findAttachment(names[position]))
                .placeholder(R.drawable.image_24)
                .into(holder.image)
        }

        inner class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
    }
}
