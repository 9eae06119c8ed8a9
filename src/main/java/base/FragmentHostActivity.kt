package base

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.BaseFragment
import com.dranovan.classifieds.fragment.FavoriteListingsFragment
import com.dranovan.classifieds.model.Vertical

/**
 * A screen that shows one fragment ([createFragment]) for one vertical in its layout's
 * R.id.content_frame, under the layout's R.id.toolbar. It opens on the intent's EXTRA_VERTICAL
 * (General when absent); the fragment's vertical tabs call [onVerticalSelected], which hands the
 * new vertical to [setVertical].
 */
abstract class FragmentHostActivity : AppCompatActivity(), FavoriteListingsFragment.VerticalSelectedListener {

    abstract fun getLayoutId(): Int

    /** The fragment for [bundle] (EXTRA_VERTICAL: the vertical's ordinal). */
    abstract fun createFragment(bundle: Bundle?): BaseFragment

    /** The vertical the shown fragment lists. */
    var vertical: Vertical? = null
        @JvmName("storeVertical") set

    /** Switches to [vertical]; screens override to rebuild their fragment. */
    open fun setVertical(vertical: Vertical?) {
        this.vertical = vertical
    }

    override fun onVerticalSelected(vertical: Vertical?) {
        setVertical(vertical)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        vertical = Vertical.entries[intent.getIntExtra(EXTRA_VERTICAL, Vertical.General.ordinal)]
        if (savedInstanceState == null) {
            showFragment(Bundle().apply { putInt(EXTRA_VERTICAL, vertical!!.ordinal) })
        }
    }

    /** Replaces the shown fragment with a new one made for [bundle]. */
    fun showFragment(bundle: Bundle?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_frame, createFragment(bundle), TAG_FRAGMENT)
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_VERTICAL = "EXTRA_VERTICAL"
        private const val TAG_FRAGMENT = "TAG_FRAGMENT"
    }
}
