/*
 * Wraps a set of backend endpoints for routes, ticket orders, purchased tickets, backgrounds and
 * ticket transfers, each resolved once in the constructor from a config key. Every public call
 * starts from a fresh copy of the default parameters, appends its own name/value pairs, sends them
 * through the inherited sendRequest and parses the JSON reply into a response object carrying
 * status and message. The list, activate and transfer calls share parsePurchases, which builds
 * each ticket through parseTicket. parseTicket and listRoutes both rely on parseZoneDescriptor for
 * zone-based ticket types. orderTickets works in the other direction, turning the first ticket of
 * an order into request parameters with help from toZoneParameter. The fields are set only in the
 * constructor and never reassigned, so the public calls need no particular order.
 */
package com.albedor.android.wemlin.tickets.service.rest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.typesafe.config.Config;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.wemlin.tickets.service.Clock;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.BackgroundResource;
import com.albedor.android.wemlin.tickets.service.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.Route;
import com.albedor.android.wemlin.tickets.service.rest.response.RoutesResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.ServerTimeResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOfferResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketType;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationConstants;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.NightTicket;
import com.albedor.android.wemlin.tickets.service.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.StartStationTicket;
import com.albedor.android.wemlin.tickets.service.order.TicketOrder;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.StationBoundTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides backend operations for listing routes and for ordering, listing,
 * activating and transferring tickets.
 */
public final class RestTicketService extends AbstractRestService {

	/**
	 * Used by parseTicket to warn about a ticket type it has no branch for.
	 */
	private Logger log;

	/**
	 * Its now() value is stored in every Purchase2 next to the server time read from the same
	 * reply.
	 */
	private Clock clock;

	/**
	 * Base parameters for every request; it is only read here, because each call works on a copy
	 * from copyDefaultParameters.
	 */
	private List<NameValuePair> defaultParameters;

	/**
	 * URL used to list routes.
	 */
	private final URL listRoutesUrl;

	/**
	 * URL used to order tickets.
	 */
	private final URL orderTicketsUrl;

	/**
	 * URL used to list tickets.
	 */
	private final URL listTicketsUrl;

	/**
	 * Endpoint for activateTicket, whose reply is parsed like a ticket list.
	 */
	private final URL activateUrl;

	/**
	 * Endpoint for getTicketOffer, which sends only the default parameters.
	 */
	private final URL ticketOfferUrl;

	/**
	 * Endpoint for getActiveBackground.
	 */
	private final URL activeBackgroundUrl;

	/**
	 * Endpoint for getBackgroundDetails.
	 */
	private final URL backgroundDetailsUrl;

	/**
	 * Endpoint for giveTicket.
	 */
	private final URL transferGiveUrl;

	/**
	 * Endpoint for takeTicket.
	 */
	private final URL transferTakeUrl;

	/**
	 * Endpoint for cancelTicketTransfer.
	 */
	private final URL transferCancelUrl;

	/**
	 * Creates a new instance of the ticket service with the given dependencies.
	 */
	public RestTicketService(Logger log, HttpClient httpClient, Config config, Clock clock, List<NameValuePair> defaultParameters) {
		// The parent keeps the logger and HTTP client that sendRequest uses.
		super(log, httpClient);
		this.log = log;
		this.clock = clock;
		this.defaultParameters = defaultParameters;
		// Each endpoint comes from its own config key, so a key missing from the config makes
		// getString throw and the service is not built.
		this.listRoutesUrl = createUrl(config.getString("listRoutesUrl"));
		this.orderTicketsUrl = createUrl(config.getString("orderTicketsUrl"));
		this.listTicketsUrl = createUrl(config.getString("listTicketsUrl"));
		this.activateUrl = createUrl(config.getString("activateUrl"));
		this.ticketOfferUrl = createUrl(config.getString("getTicketOfferUrl"));
		this.activeBackgroundUrl = createUrl(config.getString("getActiveBackgroundUrl"));
		this.backgroundDetailsUrl = createUrl(config.getString("getBackgroundDetailsUrl"));
		this.transferGiveUrl = createUrl(config.getString("transferTicketGive"));
		this.transferTakeUrl = createUrl(config.getString("transferTicketTake"));
		this.transferCancelUrl = createUrl(config.getString("transferTicketCancel"));
	}

	/**
	 * Lists the routes between the given station IDs
	 * 
	 * @param startStationId
	 *            ID of the start station.
	 * @param endStationId
	 *            ID of the end station.
	 * @param excludeStationReach
	 *            sent to the server as the excludeStationReach flag.
	 * @return a response with the routes from start station to end station.
	 * @throws IOException
	 *             if communication with the server fails.
	 * @throws JSONException
	 *             if the response contains invalid JSON data.
	 */
	public RoutesResponse listRoutes(String startStationId, String endStationId, boolean excludeStationReach) throws IOException, JSONException {
		// The copy lets this call add pairs without changing the shared default list.
		List<NameValuePair> nameValuePairs = copyDefaultParameters();
		nameValuePairs.add(new BasicNameValuePair("startStation", startStationId));
		nameValuePairs.add(new BasicNameValuePair("endStation", endStationId));
		// The flag goes out as the text "true" or "false".
		nameValuePairs.add(new BasicNameValuePair("excludeStationReach", String.valueOf(excludeStationReach)));

		String json = super.sendRequest(listRoutesUrl, nameValuePairs);

		JSONObject jo = new JSONObject(json);

		List<Route> routes = new ArrayList<Route>();
		// getJSONArray throws JSONException when "routes" is missing or not an array, so a reply
		// without routes fails as a whole.
		JSONArray jsonRoutes = jo.getJSONArray("routes");
		int size = jsonRoutes.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonRoute = jsonRoutes.getJSONObject(i);
			// optString gives an empty string when the key is absent.
			String viaDisplayText = jsonRoute.optString("viaDisplayText");
			// levelCode stays null when the key is absent, so a Route can tell a missing level
			// from a level of 0.
			Integer levelCode = null;
			if (jsonRoute.has("levelCode")) {
				levelCode = jsonRoute.optInt("levelCode");
			}
			// optDouble gives NaN when the key is absent or not numeric, and the cast keeps NaN.
			float price = (float) jsonRoute.optDouble("price");
			String ticketTypeName = jsonRoute.optString("ticketTypeEnum", null);

			TicketType ticketType = null;
			// An absent or empty type, or one that arrives as the text "null", falls back to
			// ZONE_TICKET.
			if (StringUtils.isEmpty(ticketTypeName) || "null".equals(ticketTypeName)) {
				ticketType = TicketType.ZONE_TICKET;
			} else {
				// valueOf throws IllegalArgumentException, not JSONException, for a name the enum
				// does not know.
				ticketType = TicketType.valueOf(ticketTypeName);
			}

			// Returns null for types without zones; for the four zone types it throws when the
			// route has neither zones nor zoneSet.
			ZoneSpec zoneDescriptor = RestTicketService.parseZoneDescriptor(jsonRoute, ticketType);

			Route route = new Route(viaDisplayText, price, ticketType, levelCode, zoneDescriptor);
			routes.add(route);

		}

		// status is required and throws if absent, while message defaults to an empty string.
		return new RoutesResponse(jo.getString("status"), jo.optString("message"), routes);
	}

	/**
	 * Orders some tickets.
	 * 
	 * @param order
	 *            the ticket order.
	 * @param create
	 *            sent to the server as the createOrder flag.
	 * @param email
	 *            optional email address; not sent when empty.
	 * @return a TicketOrderResponse object wrapping the server's JSON response
	 *         to the ticket order.
	 * @throws IOException
	 *             if communication with the server fails.
	 * @throws JSONException
	 *             if the response contains invalid JSON data.
	 */
	public TicketOrderResponse orderTickets(TicketOrder order, boolean create, String email) throws IOException, JSONException {
		// Fresh copy, so the order parameters do not leak into the defaults used by later calls.
		List<NameValuePair> nameValuePairs = copyDefaultParameters();
		nameValuePairs.add(new BasicNameValuePair("createOrder", String.valueOf(create)));
		// A null or empty email leaves the parameter out entirely.
		if (!StringUtils.isEmpty(email)) {
			nameValuePairs.add(new BasicNameValuePair("email", email));
		}

		List<AbstractTicket> tickets = order.tickets;
		// Counts are taken over the whole order, while every other parameter below comes only from
		// its first ticket.
		int numRegularTickets = order.countTicketsOfType(PriceType.FULL);
		int numHalfPriceTickets = order.countTicketsOfType(PriceType.HALF_PRICE);

		nameValuePairs.add(new BasicNameValuePair("numOfRegularTickets", String.valueOf(numRegularTickets)));
		nameValuePairs.add(new BasicNameValuePair("numOfHalfPriceTickets", String.valueOf(numHalfPriceTickets)));

		// An empty ticket list makes get(0) throw IndexOutOfBoundsException before any request is
		// sent.
		AbstractTicket ticket = tickets.get(0);
		// the first ticket of the order describes the ticket parameters
		nameValuePairs.add(new BasicNameValuePair("special", String.valueOf(ticket.special)));
		nameValuePairs.add(new BasicNameValuePair("ticketClass", String.valueOf(ticket.ticketClass)));

		if (!StringUtils.isEmpty(null)) {
			nameValuePairs.add(new BasicNameValuePair("endStation", null));
		}

		// Station-based tickets send their start station id; multiRide is sent only as "true",
		// never as "false".
		if (ticket instanceof StartStationTicket) {
			StartStationTicket stationTicket = (StartStationTicket) ticket;
			Station2 startStation = stationTicket.startStation;
			nameValuePairs.add(new BasicNameValuePair("startStation", startStation.stationId));
			if (stationTicket.returnJourney) {
				nameValuePairs.add(new BasicNameValuePair("multiRide", "true"));
			}
			// baseZoneSet is added only when the ticket is validated and also has a non-null
			// discount zone set.
			if (stationTicket.validated) {
				ZoneSet validatedZoneSet = stationTicket.discount;
				if (validatedZoneSet != null) {
					nameValuePairs.add(new BasicNameValuePair("baseZoneSet", String.valueOf(validatedZoneSet.joinWithSemicolons())));
				}
			}
		}

		// These instanceof checks are independent rather than else-if, so a ticket matching more
		// than one type adds the parameters of each.
		if (ticket instanceof ZoneTicket) {
			ZoneTicket zoneTicket = (ZoneTicket) ticket;

			// Adds either "zones" or "zoneSet", depending on the kind of zone spec.
			nameValuePairs.add(toZoneParameter(zoneTicket.zoneDescriptor));
			if (zoneTicket.levelCode != null) {
				nameValuePairs.add(new BasicNameValuePair("levelCode", String.valueOf(zoneTicket.levelCode)));
			}
		}

		// Day passes send the same zone and optional levelCode pair as zone tickets.
		if (ticket instanceof DayPassTicket) {
			DayPassTicket dayPassTicket = (DayPassTicket) ticket;

			nameValuePairs.add(toZoneParameter(dayPassTicket.zoneDescriptor));
			if (dayPassTicket.levelCode != null) {
				nameValuePairs.add(new BasicNameValuePair("levelCode", String.valueOf(dayPassTicket.levelCode)));
			}
		}

		// Night tickets send only their zone parameter, with no levelCode.
		if (ticket instanceof NightTicket) {
			NightTicket nightTicket = (NightTicket) ticket;
			nameValuePairs.add(toZoneParameter(nightTicket.zoneDescriptor));
		}

		// Same handling as night tickets: a zone parameter and nothing else.
		if (ticket instanceof NineOClockDayPassTicket) {
			NineOClockDayPassTicket nineOClockDayPassTicket = (NineOClockDayPassTicket) ticket;
			nameValuePairs.add(toZoneParameter(nineOClockDayPassTicket.zoneDescriptor));
		}

		// The type name is derived from the same first ticket that supplied the parameters above.
		TicketType ticketType = TicketType.fromOrderTicket(ticket);
		nameValuePairs.add(new BasicNameValuePair("ticketType", String.valueOf(ticketType)));

		// The reply is read only after all parameters are in place; nothing here retries on
		// failure.
		String json = super.sendRequest(orderTicketsUrl, nameValuePairs);

		JSONObject jo = new JSONObject(json);

		// Every field of the order reply is optional: missing strings become empty, totalPrice
		// becomes NaN, and ticketDescription becomes null.
		String orderRefNumber = jo.optString("orderRefNumber");
		float totalPrice = (float) jo.optDouble("totalPrice");
		String validity = jo.optString("validity");
		String ticketDescription = jo.optString("ticketDescription", null);

		// status is required, so a reply without it throws JSONException.
		return new TicketOrderResponse(jo.getString("status"), jo.optString("message"), orderRefNumber, totalPrice, ticketDescription, validity);
	}

	/**
	 * A NumberOfZonesTicket with 3 zones yields zones=3, and a ZoneSetTicket yields zoneSet with
	 * the set's joinWithSemicolons text. Any other spec, including null, yields null.
	 */
	private static BasicNameValuePair toZoneParameter(ZoneSpec zoneDescriptor) {
		BasicNameValuePair nvp = null;
		if (zoneDescriptor instanceof NumberOfZonesTicket) {
			NumberOfZonesTicket ticket = (NumberOfZonesTicket) zoneDescriptor;
			nvp = new BasicNameValuePair("zones", String.valueOf(ticket.zones));
		} else if (zoneDescriptor instanceof ZoneSetTicket) {
			ZoneSetTicket ticket = (ZoneSetTicket) zoneDescriptor;
			nvp = new BasicNameValuePair("zoneSet", ticket.zoneSet.joinWithSemicolons());
		}
		return nvp;
	}

	/**
	 * Turns a purchases reply into Purchase2 objects, each ticket built by parseTicket. A purchase
	 * with a multi-ride card is wrapped so that the card becomes its only ticket.
	 */
	private PurchasesResponse parsePurchases(String json) throws JSONException {

		JSONObject jo = new JSONObject(json);

		// purchases stays null, not empty, when the reply has no "purchases" array, so callers
		// must handle a null list.
		List<Purchase2> purchases = null;
		// When the reply has no serverTime, the device time from new Date() is used rather than
		// the injected clock.
		long serverTime = jo.optLong("serverTime", new Date().getTime());
		JSONArray jsonPurchases = jo.optJSONArray("purchases");
		if (jsonPurchases != null) {
			purchases = new ArrayList<Purchase2>();
			int purchaseCount = jsonPurchases.length();
			for (int i = 0; i < purchaseCount; i++) {
				JSONObject jsonPurchase = jsonPurchases.getJSONObject(i);
				// Each purchase must carry orderRefNumber and a tickets array, or the whole parse
				// throws.
				String orderRefNumber = jsonPurchase.getString("orderRefNumber");

				JSONArray jsonTickets = jsonPurchase.getJSONArray("tickets");
				int ticketCount = jsonTickets.length();
				List<PurchasedTicket> tickets = new ArrayList<PurchasedTicket>(ticketCount);
				for (int j = 0; j < ticketCount; j++) {
					JSONObject jsonTicket = jsonTickets.getJSONObject(j);

					// parseTicket returns null for types it does not handle; such tickets are
					// dropped here instead of failing the purchase.
					PurchasedTicket ticket = parseTicket(jsonTicket, false);
					if (ticket != null) {
						tickets.add(ticket);
					}
				}

				Purchase2 purchase;
				// Runs only when the key is present and not JSON null; in that case the parsed
				// tickets end up nested inside the card rather than directly in the purchase.
				if (jsonPurchase.has("multiRideCard") && !jsonPurchase.isNull("multiRideCard")) {
					JSONObject jsonMultiRideCard = jsonPurchase.getJSONObject("multiRideCard");
					String code = jsonMultiRideCard.getString("code");
					String transferCode = jsonMultiRideCard.optString("transferCode");
					// validFrom and validTo are read as epoch milliseconds and are both required.
					Date validFrom = new Date(jsonMultiRideCard.getLong("validFrom"));
					Date validTo = new Date(jsonMultiRideCard.getLong("validTo"));
					int ridesCount = jsonMultiRideCard.getInt("totalRides");
					// A missing card price becomes 0.
					float price = (float) jsonMultiRideCard.optDouble("price", 0.0f);
					JSONObject jsonMultiRideCardPrototype = jsonMultiRideCard.getJSONObject("prototype");
					// The prototype is parsed with the prototype flag, so it needs no price,
					// validity or validation fields. It can come back null if its type is unknown.
					PurchasedTicket prototype = parseTicket(jsonMultiRideCardPrototype, true);
					JSONObject jsonValidityText = jsonMultiRideCard.getJSONObject("validityText");
					Map<String, String> validityText = new HashMap<String, String>();
					// Copies every key of validityText with its text value into a plain map.
					Iterator<String> keysItr = jsonValidityText.keys();
					while (keysItr.hasNext()) {
						String key = keysItr.next();
						String localizedText = jsonValidityText.getString(key);
						validityText.put(key, localizedText);
					}
					// A missing sort value becomes 0.
					long index = jsonMultiRideCard.optLong("sort");

					MultiCardTicket multiCardTicket = new MultiCardTicket(orderRefNumber, code, transferCode, prototype, validFrom, validTo, price,
							ridesCount, tickets, validityText, index);
					List<PurchasedTicket> ticketList = new ArrayList<PurchasedTicket>();
					ticketList.add(multiCardTicket);

					// The purchase holds only the card; both server time and local clock time are
					// stored with it.
					purchase = new Purchase2(orderRefNumber, ticketList, serverTime, clock.now());
				} else {
					purchase = new Purchase2(orderRefNumber, tickets, serverTime, clock.now());
				}

				purchases.add(purchase);
			}
		}

		// status is required; message defaults to an empty string.
		return new PurchasesResponse(jo.getString("status"), jo.optString("message"), purchases);
	}

	/**
	 * Lists tickets for the given order.
	 * 
	 * @param orderNumber
	 *            the order number, or null to include all tickets.
	 * @return server's JSON response wrapped in a PurchasesResponse object.
	 * @throws IOException
	 *             if communication with the server fails.
	 * @throws JSONException
	 *             if the response contains invalid JSON data.
	 */
	public PurchasesResponse listTickets(String orderNumber) throws IOException, JSONException {
		// Without an order number, no orderRefNumber is sent and the reply covers all tickets.
		List<NameValuePair> nameValuePairs = copyDefaultParameters();
		if (orderNumber != null) {
			nameValuePairs.add(new BasicNameValuePair("orderRefNumber", orderNumber));
		}

		String responseString = super.sendRequest(listTicketsUrl, nameValuePairs);

		// Parsed the same way as the activate and transfer replies.
		return parsePurchases(responseString);
	}

	/**
	 * Builds one purchased ticket from JSON, picking the concrete class by ticketType. For
	 * prototypes, price stays 0, both dates stay null and the validation stays empty. Returns null
	 * for a ticket type with no branch below.
	 */
	private PurchasedTicket parseTicket(JSONObject jsonTicket, boolean prototype) throws JSONException {

		PurchasedTicket ticket = null;

		float price = 0.0f;
		Date validFrom = null;
		Date validTo = null;

		// Prototypes keep this empty validation, since the block below is skipped for them.
		ValidationCode validationCode = ValidationConstants.EMPTY_VALIDATION;

		// prototype tickets carry no price, validity or validation data
		if (!prototype) {

			// A missing price becomes 0, but both validity dates are required.
			price = (float) jsonTicket.optDouble("price", 0.0f);
			validFrom = new Date(jsonTicket.getLong("validFrom"));
			validTo = new Date(jsonTicket.getLong("validTo"));

			// A "validation" object with type and payload takes precedence over the older
			// "validationCode" array.
			if (jsonTicket.has("validation")) {
				JSONObject jsonValidationCode = jsonTicket.getJSONObject("validation");
				String type = jsonValidationCode.getString("type");
				String payload = jsonValidationCode.getString("payload");
				validationCode = new ValidationCode(type, payload);
			} else {

				// Without "validation", the "validationCode" array is required; its entries are
				// joined with commas, so ["A","B"] becomes "A,B" and an empty array becomes "".
				StringBuilder allValidationCodesStringBuilder = new StringBuilder();

				JSONArray jsonValidationCodes = jsonTicket.getJSONArray("validationCode");
				int codeCount = jsonValidationCodes.length();

				String[] validationCodes = new String[codeCount];

				for (int j = 0; j < codeCount; j++) {
					validationCodes[j] = jsonValidationCodes.getString(j);
					if (j != 0) {
						allValidationCodesStringBuilder.append(",");
					}
					allValidationCodesStringBuilder.append(validationCodes[j]);
				}

				// Codes from the array always get this fixed type string.
				validationCode = new ValidationCode("inmodo", allValidationCodesStringBuilder.toString());

			}

		}

		PriceType priceType = null;
		// halfPrice is required: true maps to HALF_PRICE, false to FULL.
		boolean halfPrice = jsonTicket.getBoolean("halfPrice");
		if (halfPrice) {
			priceType = PriceType.HALF_PRICE;
		} else {
			priceType = PriceType.FULL;
		}
		// An unknown class or type name makes valueOf throw IllegalArgumentException.
		TicketClass2 ticketClass = TicketClass2.valueOf(jsonTicket.getString("ticketClass"));

		TicketType ticketType = TicketType.valueOf(jsonTicket.getString("ticketType"));
		// special, the start station name and the start station place are required, while typeName
		// and the end station fields default to empty strings.
		boolean special = jsonTicket.getBoolean("special");
		String name = jsonTicket.optString("typeName");

		String startStationName = jsonTicket.getString("startStationName");
		String startStationPlace = jsonTicket.getString("startStationPlace");

		String endStationName = jsonTicket.optString("endStationName");
		String endStationPlace = jsonTicket.optString("endStationPlace");

		String startStationShortName = jsonTicket.optString("startStationShortName");
		if (startStationShortName == null) {
			startStationShortName = "";
		}

		// using null for the id here
		Station2 startStation = new Station2(null, startStationName, startStationPlace, 0, 0, null, startStationShortName);

		// Sets the short name again only when the key holds a real value, not JSON null.
		if (jsonTicket.has("startStationShortName") && !jsonTicket.isNull("startStationShortName")) {
			startStation.shortName = jsonTicket.getString("startStationShortName");
		}

		// Zone-based types get a zone spec from parseZoneDescriptor, which can throw when both
		// zones and zoneSet are missing.
		if (ticketType == TicketType.SHORT_TRIP) {
			ticket = new PurchasedShortTripTicket2(ticketClass, priceType, special, validFrom, validTo, validationCode, price, name, startStation);
		} else if (ticketType == TicketType.ZONE_TICKET || ticketType == TicketType.CONNECTION_TICKET) {
			ticket = new PurchasedZoneTicket2(ticketClass, priceType, special, validFrom, validTo, validationCode, price, name, startStation,
					parseZoneDescriptor(jsonTicket, ticketType));
			// The connection variant shares the zone-ticket class and is marked only through
			// validated being true.
			boolean connectingTicket = ticketType == TicketType.CONNECTION_TICKET;
			((PurchasedZoneTicket2) ticket).validated = connectingTicket;
		} else if (ticketType == TicketType.LONG_TRIP) {
			ticket = new PurchasedRegularTicket(ticketClass, priceType, special, validFrom, validTo, validationCode, price, name, startStation);
		} else if (ticketType == TicketType.DAY_PASS || ticketType == TicketType.CONNECTION_DAY_PASS) {
			ticket = new PurchasedDayPassTicket2(ticketClass, priceType, special, validFrom, validTo, validationCode, price, name,
					parseZoneDescriptor(jsonTicket, ticketType), startStation);
			// Likewise, the connection day pass is a day pass with validated set to true.
			boolean connectionDayPass = ticketType == TicketType.CONNECTION_DAY_PASS;
			((PurchasedDayPassTicket2) ticket).validated = connectionDayPass;
		} else if (ticketType == TicketType.NIGHT_TICKET) {
			ticket = new PurchasedNightTicket(ticketClass, priceType, special, validFrom, validTo, validationCode, price, name, parseZoneDescriptor(
					jsonTicket, ticketType), startStation);
		} else if (ticketType == TicketType.NINE_O_CLOCK_TICKET) {
			ticket = new PurchasedNineOClockDayPassTicket(ticketClass, priceType, special, validFrom, validTo, validationCode, price, name,
					parseZoneDescriptor(jsonTicket, ticketType), startStation);
		}

		// An end station is attached only when both its name and its place are non-empty, and the
		// cast needs the built ticket to be a StationBoundTicket.
		if (ticket != null && !StringUtils.isEmpty(endStationName) && !StringUtils.isEmpty(endStationPlace)) {
			// using null for the id here
			Station2 endStation = new Station2(null, endStationName, endStationPlace, 0, 0, null, null);
			((StationBoundTicket) ticket).station = endStation;
		}

		// A type without a branch is logged and returned as null; parsePurchases then skips it.
		if (ticket == null) {
			log.warn("BackendRestService", "Unknown ticket type '" + ticketType + "'");
		}

		return ticket;
	}

	/**
	 * Only ZONE_TICKET, DAY_PASS, CONNECTION_TICKET and CONNECTION_DAY_PASS get a descriptor;
	 * every other type returns null. {"zones":2} yields a NumberOfZonesTicket of 2, while
	 * {"zones":0,"zoneSet":["x"]} yields a ZoneSetTicket whose zone count is null.
	 */
	private static ZoneSpec parseZoneDescriptor(JSONObject jo, TicketType ticketType) throws JSONException {
		ZoneSpec zoneDescriptor = null;
		if (TicketType.ZONE_TICKET.equals(ticketType) || TicketType.DAY_PASS.equals(ticketType) || TicketType.CONNECTION_TICKET.equals(ticketType)
				|| TicketType.CONNECTION_DAY_PASS.equals(ticketType)) {
			Integer zones = null;
			// isNull is true for an absent key as well as for JSON null, and a count of 0 is
			// treated as no count.
			if (!jo.isNull("zones")) {
				int zonesInt = jo.getInt("zones");
				if (zonesInt != 0) {
					zones = Integer.valueOf(zonesInt);
				}
			}

			// A zoneSet takes precedence and keeps the optional count next to it.
			if (jo.has("zoneSet")) {
				JSONArray jsonZoneSet = jo.getJSONArray("zoneSet");
				int zoneSetLength = jsonZoneSet.length();
				String[] zoneStrings = new String[zoneSetLength];
				for (int i = 0; i < zoneSetLength; i++) {
					String zone = jsonZoneSet.getString(i);
					zoneStrings[i] = zone;
				}
				zoneDescriptor = new ZoneSetTicket(ZoneSet.of(zoneStrings), zones);

			} else if (zones != null) {
				// Reached only when there is no zoneSet and the count is non-zero.
				zoneDescriptor = new NumberOfZonesTicket(jo.getInt("zones"));
			} else {
				// With neither field present, the reply is rejected as malformed.
				throw new JSONException("Missing field [zones or zoneSet]");
			}
		}
		return zoneDescriptor;
	}

	/**
	 * Gets the ticket offer.
	 * 
	 * @return json response.
	 * @throws IOException
	 *             if communication with the server fails.
	 * @throws JSONException
	 *             if the response contains invalid JSON data.
	 */
	public TicketOfferResponse getTicketOffer() throws IOException, JSONException {

		// Only the default parameters are sent.
		final List<NameValuePair> nameValuePairs = copyDefaultParameters();

		final String json = super.sendRequest(ticketOfferUrl, nameValuePairs);

		final JSONObject jo = new JSONObject(json);

		// A missing name or endStation becomes an empty string.
		String name = jo.optString("name");
		String endStation = jo.optString("endStation");

		return new TicketOfferResponse(jo.getString("status"), jo.optString("message"), name, endStation);
	}

	/**
	 * Activates a ticket.
	 * 
	 * @param code
	 *            code of the ticket
	 * @param startStationId
	 *            ID of the start station
	 * @return json response.
	 * @throws IOException
	 *             if communication with the server fails.
	 * @throws JSONException
	 *             if the response contains invalid JSON data.
	 */
	public PurchasesResponse activateTicket(String code, String startStationId) throws IOException, JSONException {

		// Sends the ticket code and start station id; the reply has the same shape as a ticket
		// list.
		final List<NameValuePair> nameValuePairs = copyDefaultParameters();
		nameValuePairs.add(new BasicNameValuePair("code", code));
		nameValuePairs.add(new BasicNameValuePair("startStation", startStationId));
		final String json = super.sendRequest(activateUrl, nameValuePairs);

		return parsePurchases(json);
	}

	/**
	 * Method which retrieves current active background.
	 * 
	 * @return current active background with current server time.
	 * 
	 * @throws IOException
	 *             if communication with the server fails.
	 * @throws JSONException
	 *             if the response doesn't contain valid JSON data.
	 */
	public ServerTimeResponse getActiveBackground() throws IOException, JSONException {
		List<NameValuePair> nameValuePairs = copyDefaultParameters();

		final String json = super.sendRequest(activeBackgroundUrl, nameValuePairs);

		final JSONObject jo = new JSONObject(json);
		// Unlike most replies here, name and serverTime are required and throw when absent.
		String name = jo.getString("name");
		long serverTime = jo.getLong("serverTime");

		return new ServerTimeResponse(jo.getString("status"), jo.optString("message"), name, serverTime);
	}

	/**
	 * Retrieves details for the given background.
	 * 
	 * @param name
	 *            name of the background which details are needed.
	 * @return response object wrapping the details for the given background.
	 * @throws IOException
	 *             if communication with the server fails.
	 * @throws JSONException
	 *             if the response doesn't contain valid JSON data.
	 */
	public BackgroundDetailsResponse getBackgroundDetails(String name) throws IOException, JSONException {
		List<NameValuePair> nameValuePairs = copyDefaultParameters();
		nameValuePairs.add(new BasicNameValuePair("name", name));

		String json = super.sendRequest(backgroundDetailsUrl, nameValuePairs);
		JSONObject jo = new JSONObject(json);

		String backgroundName = jo.getString("name");
		String animationType = jo.getString("animationType");
		// A missing "parameters" object gives an empty map rather than null.
		Map<String, String> parameters = parseStringMap(jo.optJSONObject("parameters"));
		List<BackgroundResource> resources = new ArrayList<BackgroundResource>();
		// A missing "resources" array leaves an empty list, unlike parsePurchases, which returns
		// null.
		JSONArray jsonResources = jo.optJSONArray("resources");
		if (jsonResources != null) {
			int length = jsonResources.length();
			for (int i = 0; i < length; i++) {
				// Each element must be an object, or the cast throws ClassCastException.
				JSONObject jsonResource = (JSONObject) jsonResources.get(i);
				String resName = jsonResource.getString("name");
				Map<String, String> resParams = parseStringMap(jsonResource.optJSONObject("parameters"));
				// name and data are required for each resource, while its parameters are optional.
				String data = jsonResource.getString("data");
				resources.add(new BackgroundResource(resName, resParams, data));
			}
		}

		return new BackgroundDetailsResponse(jo.getString("status"), jo.optString("message"), backgroundName, animationType, parameters, resources);
	}

	/**
	 * Sends the ticket code and the regenerate flag as "true" or "false"; the reply is parsed as a
	 * purchases list.
	 */
	public PurchasesResponse giveTicket(String ticketCode, boolean regenerate) throws IOException, JSONException {
		List<NameValuePair> nameValuePairs = copyDefaultParameters();
		nameValuePairs.add(new BasicNameValuePair("code", ticketCode));
		nameValuePairs.add(new BasicNameValuePair("regenerate", String.valueOf(regenerate)));

		String json = super.sendRequest(transferGiveUrl, nameValuePairs);
		return parsePurchases(json);
	}

	/**
	 * Only the transfer code is sent; the reply is parsed as a purchases list.
	 */
	public PurchasesResponse takeTicket(String transferCode) throws IOException, JSONException {
		List<NameValuePair> nameValuePairs = copyDefaultParameters();
		nameValuePairs.add(new BasicNameValuePair("transferCode", transferCode));

		String json = super.sendRequest(transferTakeUrl, nameValuePairs);
		return parsePurchases(json);
	}

	/**
	 * Sends the ticket code to the cancel endpoint and parses the reply as a purchases list.
	 */
	public PurchasesResponse cancelTicketTransfer(String ticketCode) throws IOException, JSONException {
		List<NameValuePair> nameValuePairs = copyDefaultParameters();
		nameValuePairs.add(new BasicNameValuePair("code", ticketCode));

		String json = super.sendRequest(transferCancelUrl, nameValuePairs);
		return parsePurchases(json);
	}

	/**
	 * A null object gives an empty map; otherwise every key is copied with its getString value.
	 */
	private static Map<String, String> parseStringMap(JSONObject jsonMap) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		if (jsonMap != null) {
			Iterator<String> keysItr = jsonMap.keys();
			while (keysItr.hasNext()) {
				String key = keysItr.next();
				String value = jsonMap.getString(key);
				map.put(key, value);
			}
		}
		return map;
	}

	/**
	 * A shallow copy: the list is new, so callers can add to it freely, but the pairs in it are
	 * the same objects as in the defaults.
	 */
	private List<NameValuePair> copyDefaultParameters() {
		return new ArrayList<NameValuePair>(defaultParameters);
	}

}
