/*
 * Robolectric tests of PluginHandler, whose second constructor argument decides how each call is
 * answered and which callback type gets the answer. record keeps every Result handed to the
 * callback, so tests can compare order and contents. One test sends alternative billing choices
 * over a Messenger and feeds Dart's replies back through the reply chain.
 */
package app.plugin.bridge

import billing.BillingCallbackApi
import billing.ChoiceDetailsMessage
import billing.ConfigResponse
import billing.ProductType
import billing.PurchasesResponse
import billing.ReportingDetailsResponse
import callbacks.FailureType
import callbacks.PluginError
import callbacks.ResultCallback
import callbacks.SuccessCallback
import callbacks.TypedError
import channel.ChoiceDetails
import channel.Messenger
import credentials.ResponseHandler
import credentials.StateHandler
import credentials.SuccessHandler
import functions.ResultLambda
import lambdas.ValueCallback
import messaging.ChannelBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import purchase.Validator

@RunWith(RobolectricTestRunner::class)
class PluginHandlerBillingTest {
    private val results = ArrayList<Result<*>>()
    /**
     * Each delivered value is kept as a Result, so success and failure can be checked separately.
     */
    private val record = ResultCallback { results.add(it as Result<*>) }

    @Test
    fun billingResultsReachTheCallbackConverted() {
        val handler = PluginHandler(record, 0)
        // Codes 0 and 3 both pass through unchanged, so the conversion does not depend on the
        // billing result being OK.
        for ((code, text) in listOf(0 to "OK", 3 to "Billing unavailable")) {
            results.clear()
            val validator = Validator(code, text)
            handler.authorize(validator)
            handler.clearToken(validator)
            handler.revokeAccess(validator)
            handler.authorizeWithScopes(validator, listOf("purchase-$code", "purchase-${code + 1}"))
            val converted = mapOf("responseCode" to code, "debugMessage" to text)
            // With 0, authorize gives the bare map of responseCode and debugMessage, clearToken
            // gives a ConfigResponse, revokeAccess gives a ReportingDetailsResponse and
            // authorizeWithScopes gives a PurchasesResponse, one result each in call order.
            val (plain, config, reporting, purchases) = results.map { it.getOrThrow() }
            assertEquals(converted, plain)
            // The country code and the external transaction token both come back as empty strings.
            assertEquals(converted to "", (config as ConfigResponse).let { it.billingResult to it.countryCode })
            assertEquals(converted to "", (reporting as ReportingDetailsResponse).let { it.billingResult to it.externalTransactionToken })
            assertEquals(converted to listOf("purchase-$code", "purchase-${code + 1}"),
                (purchases as PurchasesResponse).let { it.billingResult to it.purchases })
        }
    }

    @Test
    fun alternativeBillingChoiceIsSentAndItsReplyHandedOn() {
        val messenger = Messenger()
        val handler = PluginHandler(BillingCallbackApi(messenger), 0)
        // The first choice has every field plus a product with an unknown type and no offer token;
        // the second has no original transaction id.
        handler.handleAlternativeBilling(ChoiceDetails("""{"originalExternalTransactionId":"orig-1",
            "externalTransactionToken":"tok-1","products":[{"id":"gold","offerToken":"o1","type":"inapp"},
            {"id":"pro","offerToken":"o2","type":"subs"},{"id":"odd","type":"other"}]}"""))
        handler.handleAlternativeBilling(ChoiceDetails("""{"externalTransactionToken":"tok-2","products":[{"id":"pro","type":"subs"}]}"""))
        val (first, second) = messenger.outgoing
        val messages = listOf(first, second).map {
            assertEquals("dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.userSelectedalternativeBilling", it.channel)
            (it.arguments as List<*>).single() as ChoiceDetailsMessage
        }
        // A missing original transaction id becomes null.
        assertEquals(listOf("orig-1" to "tok-1", null to "tok-2"), messages.map { it.originalExternalTransactionId to it.externalTransactionToken })
        // A missing offer token becomes "" and an unknown product type falls back to INAPP.
        assertEquals(listOf(Triple("gold", "o1", ProductType.INAPP), Triple("pro", "o2", ProductType.SUBS), Triple("odd", "", ProductType.INAPP)),
            messages[0].products.map { Triple(it.id, it.offerToken, it.type) })
        assertEquals(listOf("pro" to ProductType.SUBS), messages[1].products.map { it.id to it.type })

        // The Dart side's answers go through the reply chain; only failed ones are logged at its end.
        ShadowLog.clear()
        (first.reply as ChannelBridge.Reply).reply(listOf(null))
        (first.reply as ChannelBridge.Reply).reply(listOf("bad-choice", "Choice refused", null))
        (second.reply as ChannelBridge.Reply).reply(null)
        // A one-element list answers success and logs nothing; a three-element list is logged as a
        // PluginError with its code and message; a null reply is logged as a channel-error that
        // names the channel.
        assertEquals(listOf("bad-choice" to "Choice refused",
            "channel-error" to "Unable to establish connection on channel: '${first.channel}'."),
            ShadowLog.getLogsForTag("BillingCallbackApi").map { (it.throwable as PluginError).let { e -> e.code to e.message } })
    }

    @Test
    fun failuresReachTheCallbackByKind() {
        // Two messages show that the exception's message is carried over unchanged.
        for (message in listOf("Network down", "Timed out")) {
            results.clear()
            PluginHandler(record, 5).onFailure(Exception(message))
            PluginHandler(record, 7).onFailure(Exception(message))
            PluginHandler(record, 3).onFailure(Exception(message))
            // Kinds 5 and 7 fail the Result with a PluginError coded for the call, while kind 3
            // succeeds with a TypedError of type AUTHORIZE_FAILURE and no details.
            assertEquals(listOf("clearAuthorizationToken failed" to message, "revokeAccess failed" to message),
                results.take(2).map { (it.exceptionOrNull() as PluginError).let { e -> e.code to e.message } })
            val typed = results[2].getOrThrow() as TypedError
            assertEquals(FailureType.AUTHORIZE_FAILURE to message, typed.type to typed.message)
            assertNull(typed.details)
        }
    }

    @Test
    fun successesReachTheCallbackThatEachKindNames() {
        val got = ArrayList<Pair<Int, Any?>>()
        // Each kind is paired with the callback type it expects; 4 and 6 share ResultLambda, and
        // 26 and 1 use ValueCallback.
        val kinds = listOf(4, 6, 8, 22, 23, 24, 26, 1)
        for (value in listOf("token-a", 42)) {
            for (kind in kinds) {
                val target: Any = when (kind) {
                    4, 6 -> ResultLambda({ got.add(kind to it) }, kind)
                    8 -> SuccessCallback { got.add(kind to it) }
                    22 -> SuccessHandler { got.add(kind to it) }
                    23 -> ResponseHandler { got.add(kind to it) }
                    24 -> StateHandler { got.add(kind to it) }
                    else -> ValueCallback { got.add(kind to it) }
                }
                PluginHandler(target, kind).onSuccess(value)
            }
        }
        // Every kind passes the value through unchanged, string or int, in the order of the calls.
        assertEquals(listOf("token-a", 42).flatMap { value -> kinds.map { it to value } }, got)
    }
}
