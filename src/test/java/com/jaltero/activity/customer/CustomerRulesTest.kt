package com.jaltero.activity.customer

import com.jaltero.AppConstants
import com.jaltero.Backend
import com.jaltero.api.ApiManager
import com.jaltero.bean.Area
import com.jaltero.bean.MaterialModel
import com.jaltero.bean.OrderAddress
import com.jaltero.ncbase.network.ResponseObserver2
import com.jaltero.util.DataFormatUtil
import com.jaltero.util.ImageUtil
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.math.BigDecimal

/** The rules the customer screens rest on: price and address texts, thumbnails, the material list's answers. */
@RunWith(RobolectricTestRunner::class)
class CustomerRulesTest {
    @get:Rule
    val backend = Backend()

    @Test
    fun pricesShowYuanWithTwoToSixDecimals() {
        assertEquals("￥1.50", DataFormatUtil.formatSpecialMoney(BigDecimal("1.5")))
        assertEquals("￥12.00", DataFormatUtil.formatSpecialMoney(BigDecimal(12)))
        assertEquals("￥3.141593", DataFormatUtil.formatSpecialMoney(BigDecimal("3.14159265")))
        assertEquals("￥0.125", DataFormatUtil.formatSpecialMoney(BigDecimal("0.1250")))
        assertEquals("￥0.00", DataFormatUtil.formatSpecialMoney(null))
    }

    @Test
    fun thumbnailsAreCroppedByTheFileServer() {
        assertEquals("http://f/a.jpg?imageView2/1/w/700/h/700", ImageUtil.formatQiniuThumbnail("http://f/a.jpg", 700, 700))
        assertEquals("http://f/a.jpg?v=2", ImageUtil.formatQiniuThumbnail("http://f/a.jpg?v=2", 80, 80))
    }

    @Test
    fun theFullAddressJoinsTheLevelsThereAre() {
        val address = OrderAddress(country = Area(1, "中国"), province = Area(11, "浙江省"), city = Area(1102, "宁波市"),
                address = "中山东路1号")
        assertEquals("中国浙江省宁波市中山东路1号", AppConstants.getFullAddress(address))
        assertEquals("", AppConstants.getFullAddress(OrderAddress()))
    }

    private fun materials(): Pair<MaterialModel?, String?> {
        var result: Pair<MaterialModel?, String?>? = null
        ApiManager.getApiService(RuntimeEnvironment.getApplication())
                .getMaterialItems(null, 7, null, 2, 2, null, null, null, 0, 2)
                .subscribe(object : ResponseObserver2<MaterialModel>() {
                    override fun onResponseSuccess(data: MaterialModel?) { result = Pair(data, null) }
                    override fun onFailed(code: Int, errorMessage: String) { result = Pair(null, "$code $errorMessage") }
                    override fun onSubscribe(d: Disposable) {}
                })
        backend.await { result != null }
        return result!!
    }

    @Test
    fun theMaterialListAnswerCarriesItsFilterChoicesAndFailuresGiveTheServersMessage() {
        assertEquals(Pair(null, "401 登录已失效，请重新登录"), materials())

        var done = false
        com.jaltero.ncbase.auth.User.login(RuntimeEnvironment.getApplication(), "admin", "123456") { _, _ -> done = true }
        backend.await { done }
        val model = materials().first!!
        // a purchase (type 2) of raw materials (type id 2), page 0 of 2 rows
        assertEquals(listOf("M-3001"), model.data!!.map { it.itemId })
        assertEquals(BigDecimal("28.5"), model.data!![0].cost_price)
        assertEquals(listOf("成品", "原料"), model.types!!.map { it.name })
        assertEquals(listOf(1L, 2L, 3L), model.categories!!.map { it.id })
        assertEquals(listOf("304", "碳钢"), model.attributes!![0].attributes)
        assertEquals(mapOf("supplierId" to "7", "type" to "2", "itemType" to "2", "page" to "0", "size" to "2"),
                backend.server.requests().last().params)

        backend.after() // the server is gone
        assertEquals(Pair(null, "99997 网络连接错误，请检查网络"), materials())
        backend.before()
    }
}
