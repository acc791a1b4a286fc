/*
 * Covers several payment SDK data types: CvvUpdateToken through a Parcel, CardBrand's mapping of
 * Stripe brands, GooglePayLauncherArgs through a Bundle in a parceled Intent, the metadata
 * PaymentMethodParams adds, and the defaulting map getters. roundTrip writes into a fresh Parcel,
 * rewinds it, reads the value back and recycles the Parcel.
 */
package com.selnonex.olopay.internal.data

import android.content.Intent
import android.os.Parcel
import com.facebook.react.bridge.JavaOnlyMap
import com.lornetor.extensions.getBoolean
import com.lornetor.extensions.getInt
import com.lornetor.extensions.getNullableDouble
import com.lornetor.extensions.getNullableInt
import com.lornetor.extensions.getNullableString
import com.lornetor.extensions.getString
import com.selnonex.olopay.data.CardBrand
import com.selnonex.olopay.data.OloPayEnvironment
import com.selnonex.olopay.googlepay.Config
import com.selnonex.olopay.internal.googlepay.GooglePayLauncherArgs
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.Token
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.stripe.android.model.CardBrand as StripeBrand

@RunWith(RobolectricTestRunner::class)
class SdkDataTest {
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        write(parcel)
        // Writing leaves the position at the end; without the rewind to 0 the read would start
        // past the data.
        parcel.setDataPosition(0)
        return read(parcel).also { parcel.recycle() }
    }

    @Test
    fun cvvUpdateTokenSurvivesAParcelAndReportsItsEnvironment() {
        // The Token's fourth argument is its livemode flag: true gives Production, and false, in
        // the last check, gives Test.
        val live = CvvUpdateToken(Token("cvctok_1", Token.Type.CvcUpdate, Date(0), true, false))
        val copy = roundTrip({ live.writeToParcel(it, 0) }, CvvUpdateToken::createFromParcel)
        assertEquals("cvctok_1", copy.id)
        assertEquals(OloPayEnvironment.Production, copy.environment)
        assertEquals(OloPayEnvironment.Test, CvvUpdateToken(Token("cvctok_2", Token.Type.CvcUpdate, Date(0), false, false)).environment)
    }

    @Test
    fun cardBrandConvertsStripeBrands() {
        val expected = mapOf(StripeBrand.Visa to CardBrand.Visa, StripeBrand.MasterCard to CardBrand.MasterCard,
            StripeBrand.AmericanExpress to CardBrand.AmericanExpress, StripeBrand.Discover to CardBrand.Discover,
            StripeBrand.JCB to CardBrand.Unsupported, StripeBrand.DinersClub to CardBrand.Unsupported,
            StripeBrand.UnionPay to CardBrand.Unsupported, StripeBrand.CartesBancaires to CardBrand.Unknown,
            StripeBrand.Unknown to CardBrand.Unknown)
        // associateWith walks every Stripe brand, so a brand missing from expected fails the test.
        // JCB, DinersClub and UnionPay map to Unsupported, while CartesBancaires maps to Unknown.
        assertEquals(expected, StripeBrand.values().associateWith { CardBrand.convertFrom(it) })
    }

    @Test
    fun googlePayLauncherArgsSurviveBundleAndIntent() {
        val args = GooglePayLauncherArgs(Config("Pizza Place", "CA"), "CAD", 1250, "order-7")
        // The Bundle travels inside an Intent that is written to a Parcel and read back.
        val intent = roundTrip({ Intent().putExtras(args.toBundle()).writeToParcel(it, 0) }, Intent.CREATOR::createFromParcel)
        // The unparceled extras need a class loader that can find GooglePayLauncherArgs before
        // fromIntent reads them.
        intent.setExtrasClassLoader(GooglePayLauncherArgs::class.java.classLoader)
        assertEquals(args, GooglePayLauncherArgs.fromIntent(intent))
        // An Intent without the arguments gives null rather than an exception.
        assertNull(GooglePayLauncherArgs.fromIntent(Intent()))
    }

    @Test
    fun paymentMethodParamsCarryTheMetadataOfTheirSource() {
        val card = PaymentMethodCreateParams.Card.Builder().setNumber("4242424242424242").build()
        val params = PaymentMethodParams(PaymentMethodCreateParams.create(card), PaymentMethodSource.SingleLineInput)
        // The metadata holds the source's enum name under the key Source.
        assertEquals(mapOf("Source" to "SingleLineInput"), params.params.toParamMap()["metadata"])
    }

    @Test
    fun readableMapGettersFallBackToTheirDefaults() {
        val map = JavaOnlyMap.of("flag", false, "name", "x", "count", 3, "text", "3")
        assertEquals(false, map.getBoolean("flag", true))
        assertEquals(true, map.getBoolean("missing", true))
        assertEquals("x", map.getString("name", "d"))
        assertEquals("d", map.getString("missing", "d"))
        assertEquals(3, map.getInt("count", 9))
        // getInt doesn't parse strings: "3" gives the default 9, and getNullableInt gives null for
        // it below.
        assertEquals(9, map.getInt("text", 9))
        assertEquals(9, map.getInt("missing", 9))
        // An int is read as a double, but getNullableString doesn't convert the number and gives
        // null.
        assertEquals(3.0, map.getNullableDouble("count")!!, 0.0)
        assertNull(map.getNullableDouble("missing"))
        assertEquals("x", map.getNullableString("name"))
        assertNull(map.getNullableString("count"))
        assertEquals(3, map.getNullableInt("count"))
        assertNull(map.getNullableInt("text"))
    }
}
