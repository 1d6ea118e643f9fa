/*
 * Hosts the app's bottom-tab screen and, on each create, refreshes locally cached reference data
 * and checks for a newer build. onCreate sets up the fragment navigator and tab bar, then enqueues
 * three Retrofit requests. Their success callbacks replace database tables (room and other
 * categories, finance sifting types, business regions) and write cost and income type strings to
 * preferences. Each cache is cleared and refilled only when its request succeeds and its list is
 * non-null, so a failed request keeps the old data. The update check shows a non-cancelable dialog
 * whose button stores the download URL and asks for permissions before downloading; returning from
 * the settings page retries with that stored URL.
 */
package com.qs.bnb.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils
import android.view.View

import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.UpdateManagerListener
import com.qs.bnb.R
import com.qs.bnb.bean.BusinessRegion
import com.qs.bnb.bean.Category
import com.qs.bnb.bean.CategoryData
import com.qs.bnb.bean.RegionData
import com.qs.bnb.bean.SiftingData
import com.qs.bnb.bean.SiftingElements
import com.qs.bnb.db.table.BedCategoryOperator
import com.qs.bnb.db.table.BusinessRegionField
import com.qs.bnb.db.table.BusinessRegionOperator
import com.qs.bnb.db.table.CategoryField
import com.qs.bnb.db.table.ContractTypeOperator
import com.qs.bnb.db.table.FacilityCategoryOperator
import com.qs.bnb.db.table.LockTypeOperator
import com.qs.bnb.db.table.PhotoCategoryOperator
import com.qs.bnb.db.table.PlatFormOperator
import com.qs.bnb.db.table.RentCategoryOperator
import com.qs.bnb.db.table.RoomCategoryOperator
import com.qs.bnb.db.table.RoomDetailCategoryOperator
import com.qs.bnb.db.table.SiftingOperator
import com.qs.bnb.db.table.SiftingTypeField
import com.qs.bnb.net.ApiService
import com.qs.bnb.net.HttpBaseModel
import com.qs.bnb.net.api.ReportApi
import com.qs.bnb.net.api.RoomApi
import com.qs.bnb.permission.PermissionHelper
import com.qs.bnb.permission.PermissionListener
import com.qs.bnb.permission.PermissionManager
import com.qs.bnb.ui.custom.BottomNavigationView
import com.qs.bnb.ui.custom.FragmentNavigator
import com.qs.bnb.ui.custom.FragmentTableAdapter
import com.qs.bnb.util.Preference

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives tab taps through OnBottomNavigationItemClick, and each tab position is passed unchanged
 * to the navigator as a fragment position.
 */
class MainActivity : BaseActivity(), BottomNavigationView.OnBottomNavigationItemClick {

    /**
     * Null until initNavigator runs in onCreate, which is why every use goes through a safe call.
     */
    private var navigator: FragmentNavigator? = null
    /**
     * Delegated to Preference under the key cost_types with an empty default, and assigned in
     * fetchFinanceTypes; incomeTypes below works the same way under income_types.
     */
    private var costTypes: String by Preference("cost_types", "")
    private var incomeTypes: String by Preference("income_types", "")
    /**
     * Download link of the pending update, set when the dialog's button is pressed, so
     * onActivityResult can retry the same download after the user comes back from the permission
     * settings page.
     */
    private var updateUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setLightStatusBar()
        initNavigator(savedInstanceState)
        // The three fetches are enqueued and run independently, so the order of these calls does
        // not fix the order in which their callbacks arrive.
        fetchRoomCategories()
        fetchFinanceTypes()
        fetchBusinessRegions()
        checkForUpdate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the permission settings page: retry the pending download
        when (requestCode) {
            PermissionHelper.getSettingsRequestCode() -> {
                downloadWithPermission(updateUrl)
            }
        }
        return
    }

    private fun initNavigator(savedInstanceState: Bundle?) {
        val fragmentAdapter = FragmentTableAdapter()
        navigator = FragmentNavigator(supportFragmentManager, fragmentAdapter, R.id.layout_container)
        // The default position is set before the navigator's onCreate receives the saved state,
        // and fragment 0 is then shown explicitly.
        navigator?.setDefaultPosition(0)
        navigator?.onCreate(savedInstanceState)
        navigator?.showFragment(0)

        bnv_bottom_navigate.onItemClick = this
        // Selecting 0 here keeps the bar's highlight in line with the fragment shown above; later
        // taps arrive in onItemClicked.
        bnv_bottom_navigate.select(0)
    }

    override fun onItemClicked(position: Int, itemView: View?) {
        // Tapping the tab that is already current does nothing, so the shown fragment is not
        // re-shown; any other tap switches the bar highlight and the fragment together.
        if (navigator?.currentPosition != position) {
            bnv_bottom_navigate.select(position)
            navigator?.showFragment(position)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        // The navigator writes its own state into the same bundle that initNavigator later hands
        // to navigator.onCreate.
        navigator?.onSaveInstanceState(outState!!)
    }

    private fun fetchFinanceTypes() {
        val api = ApiService.create(ReportApi::class.java)
        // Non-successful responses and failures leave the stored type strings and sifting rows
        // unchanged.
        api.getFinanceTypes().enqueue(object : Callback<HttpBaseModel<SiftingData>> {
            override fun onResponse(call: Call<HttpBaseModel<SiftingData>>?, response: Response<HttpBaseModel<SiftingData>>?) {
                if (response != null) {
                    if (response.isSuccessful) {
                        val data = response.body()
                        val cost = data?.data?.cosTypes
                        val income = data?.data?.incomeTypes
                        val element = data?.data?.element

                        val preference = Preference<Any>()
                        // Each string is replaced only when the server sends a non-empty value;
                        // for example, a non-empty cost with an empty income updates cost_types
                        // alone and keeps the old income_types.
                        if (!TextUtils.isEmpty(cost)) {
                            // delete is called on the key before the new value is assigned through
                            // the delegated property.
                            preference.delete("cost_types")
                            costTypes = cost!!
                        }

                        if (!TextUtils.isEmpty(income)) {
                            preference.delete("income_types")
                            incomeTypes = income!!
                        }

                        // Called even when element is null; saveSiftingElements then returns
                        // without touching the table.
                        saveSiftingElements(element)
                    }
                }
            }

            override fun onFailure(call: Call<HttpBaseModel<SiftingData>>?, t: Throwable?) {

            }
        })
    }


    /**
     * Flattens the two-level list into one row per subtype, copying the parent's name into each
     * row: an element A with items x and y becomes rows (x.id, x.subName, A) and (y.id, y.subName,
     * A). The table is emptied first, so a non-null but empty list clears it, while a null list
     * leaves it as it is.
     */
    private fun saveSiftingElements(elements: ArrayList<SiftingElements>?) {
        elements?.let {
            val operator = SiftingOperator.instance
            operator.deleteAll()
            val values = ArrayList<SiftingTypeField>()
            elements.forEach {
                // Read before the inner forEach, where it refers to the subtype instead of the
                // element.
                val mainName = it.name
                val subtypes = it.items
                subtypes.forEach {
                    val subName = it.subName
                    val id = it.id
                    val value = SiftingTypeField()
                    value.ID = id
                    value.subName = subName
                    value.mainName = mainName
                    values.add(value)
                }
            }
            // All rows go in through one insert call after both loops finish.
            operator.insert(values)
        }
    }

    private fun fetchRoomCategories() {
        val api = ApiService.create(RoomApi::class.java)
        api.getCategoryList().enqueue(object : Callback<HttpBaseModel<CategoryData>> {

            override fun onFailure(call: Call<HttpBaseModel<CategoryData>>?, t: Throwable?) {

            }

            // One response fills nine tables. Each save works on its own list, so a null list
            // skips only its own table while the others are still replaced.
            override fun onResponse(call: Call<HttpBaseModel<CategoryData>>?, response: Response<HttpBaseModel<CategoryData>>?) {
                if (response != null) {
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        val facilityCategories = data?.facilityCategoryList
                        val photoCategories = data?.photoCategoryList
                        val roomDetailCategories = data?.roomDetailCategoryList
                        val roomCategories = data?.roomCategoryList
                        val bedCategories = data?.bedCategoryList
                        val rentCategories = data?.rentCategoryList
                        val platForms = data?.platFormList
                        val lockTypes = data?.lockTypeList
                        val contractTypes = data?.contractTypeList
                        saveFacilityCategories(facilityCategories)
                        savePhotoCategories(photoCategories)
                        saveRoomDetailCategories(roomDetailCategories)
                        saveRoomCategories(roomCategories)
                        saveBedCategories(bedCategories)
                        saveRentCategories(rentCategories)
                        savePlatformCategories(platForms)
                        saveLockTypes(lockTypes)
                        saveContractTypes(contractTypes)
                    }
                }
            }
        })
    }

    /**
     * Empties the table, then copies only id and name into CategoryField rows. The eight savers
     * below follow the same steps and differ only in the operator they write to. A null list keeps
     * the old rows, and an empty list leaves the table empty.
     */
    private fun saveFacilityCategories(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = FacilityCategoryOperator.getInstance()
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun savePhotoCategories(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = PhotoCategoryOperator.getInstance()
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun saveRoomDetailCategories(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = RoomDetailCategoryOperator.instance
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun saveRoomCategories(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = RoomCategoryOperator.instance
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun saveBedCategories(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = BedCategoryOperator.instance
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun saveRentCategories(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = RentCategoryOperator.getInstance()
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun savePlatformCategories(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = PlatFormOperator.getInstance()
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun saveLockTypes(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = LockTypeOperator.getInstance()
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun saveContractTypes(categories: ArrayList<Category>?) {
        categories?.let {
            val operator = ContractTypeOperator.instance
            operator.deleteAll()
            val values = ArrayList<CategoryField>()
            categories.forEach {
                val id = it.id
                val name = it.name
                val value = CategoryField()
                value.id = id
                value.name = name
                values.add(value)
            }
            operator.insert(values)
        }
    }

    private fun fetchBusinessRegions() {
        val api = ApiService.create(RoomApi::class.java)
        api.getRegionList().enqueue(object : Callback<HttpBaseModel<RegionData>> {

            override fun onFailure(call: Call<HttpBaseModel<RegionData>>?, t: Throwable?) {

            }

            // Only regionList is read from the response data; a null body, data or list is passed
            // on as null, and nothing is stored.
            override fun onResponse(call: Call<HttpBaseModel<RegionData>>?, response: Response<HttpBaseModel<RegionData>>?) {
                if (response != null) {
                    if (response.isSuccessful) {
                        val data = response.body()?.data
                        val regionList = data?.regionList
                        saveBusinessRegions(regionList)
                    }
                }
            }
        })
    }

    /**
     * Uses the same replace-all pattern as the category savers, and also sets the place value on
     * each row through setPlace.
     */
    private fun saveBusinessRegions(regionList: ArrayList<BusinessRegion>?) {
        regionList?.let {
            val operator = BusinessRegionOperator.instance
            operator.deleteAll()
            val values = ArrayList<BusinessRegionField>()
            regionList.forEach {
                val id = it.id
                val name = it.name
                val place = it.place
                val value = BusinessRegionField()
                value.id = id
                value.name = name
                value.setPlace(place)
                values.add(value)
            }
            operator.insert(values)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the results on, with grantResults as a list, to PermissionManager, the same
        // manager that downloadWithPermission registers its listener with.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults.asList())
    }

    /**
     * Asks for storage-write and package-install permissions with the builder's dialog flag off.
     * It starts the download of url only when the result equals the granted code, and any other
     * result does nothing here. After a trip to the settings page, onActivityResult calls this
     * again with updateUrl.
     */
    private fun downloadWithPermission(url: String) {
        PermissionManager.instance.withTarget(this).withTips("权限拒绝后轻宿无法升级到最新版本,请授权").withSettingsTips("拒绝授权后轻宿无法升级到最新版本 您可在系统设置中开启")
                .createBuilder().withShowDialog(false).withPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES))
                .withListener(object : PermissionListener {
                    override fun onPermissionResult(code: Int, result: Int) {
                        when (result) {
                            PermissionManager.getGrantedCode() -> {
                                UpdateManagerListener.startDownloadTask(this@MainActivity, url)
                            }
                        }
                    }
                }).request()
    }

    private fun showUpdateDialog(string: String) {
        // Parses the raw string handed to onUpdateAvailable into the bean that supplies the
        // release note and the download URL.
        val appBean = UpdateManagerListener.getAppBeanFromString(string)

        val builder = AlertDialog
                .Builder(this, R.style.DialogStyle_MM).setTitle("发现新版本")
        // The dialog cannot be cancelled and has only the upgrade button, so it stays open until
        // that button is pressed.
        builder.setMessage(appBean.releaseNote)
                .setCancelable(false).setPositiveButton("升级") { dialog, which ->
                    updateUrl = appBean.downloadURL
                    downloadWithPermission(appBean.downloadURL)
                }
                .show()
    }

    private fun checkForUpdate() {
        // Marks updates as forced before registering the listener. onUpdateAvailable passes the
        // server's result string to showUpdateDialog, while onNoUpdateAvailable leaves the screen
        // as it is.
        PgyUpdateManager.setIsForced(true)
        PgyUpdateManager.register(this, object : UpdateManagerListener() {
            override fun onUpdateAvailable(result: String) {
                showUpdateDialog(result)
            }

            override fun onNoUpdateAvailable() {

            }
        })
    }
}
