package com.lanrato.riversdk.functions.googleplay.handler;

import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * The Google Play purchase handler under the route "/googleplay/purchase"; it is the Play Billing
 * handler of "/googleplay/purchasev9".
 */
@RiverRoute(path = "/googleplay/purchase")
public class GooglePlayPurchaseHandler extends GooglePlayPurchaseHandlerV9 {
}
