/*
 * Converts objects to and from byte streams with Kryo, writing a registration id ahead of each
 * object so that reading needs no type hint. Each thread lazily builds its own Kryo, which pairs
 * the date, tile, payment alias, station, ticket and purchase classes with their own serializers
 * and gives every class a fixed id. Registration is required, so only the classes listed in the
 * setup can be written or read. Both methods close the stream they are given, and runtime errors
 * are logged and rethrown unwrapped.
 */
package com.albedor.android.wemlin.tickets.service.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.girders.core.data.serialization.SerializationException;
import com.albedor.android.girders.core.data.serialization.StreamSerializer;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.payment.alias.PostFinanceAlias;
import com.albedor.android.wemlin.tickets.service.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.BackgroundResource;
import com.albedor.android.wemlin.tickets.service.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.service.serializer.payment.AliasPaymentMethodSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.payment.CreditCardAliasSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.payment.PostFinanceAliasSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.station.StationSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.CodeSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.MultiCardTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.NumberOfZonesTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.PurchaseSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.PurchasedDayPassTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.PurchasedNightTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.PurchasedNineOClockDayPassTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.PurchasedRegularTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.PurchasedShortTripTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.PurchasedZoneTicketSerializer;
import com.albedor.android.wemlin.tickets.service.serializer.ticket.ZoneSetTicketSerializer;
import com.albedor.android.wemlin.tickets.service.ticketdata.kryo.impl.TileConfigurationSerializer;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

/**
 * Utility class for serializing and deserializing ticket models using Kryo.
 */
public final class KryoSerializer extends StreamSerializer {

	/**
	 * Each thread gets its own Kryo instance, because a Kryo instance must not be shared across
	 * threads. initialValue runs lazily on the first get(), after the constructor has set log, so
	 * ZoneSetTicketSerializer receives the logger.
	 */
	private final ThreadLocal<Kryo>  kryoHolder = new ThreadLocal<Kryo>() {

													@Override
													protected Kryo initialValue() {
														Kryo kryo = new Kryo();
														// Lets Kryo's field-based serializers use generated
														// bytecode for field access instead of reflection.
														kryo.setAsmEnabled(true);
														// With registration required, writing or reading any
														// class not registered below throws at runtime
														// instead of writing its class name into the data.
														kryo.setRegistrationRequired(true);
														// Responses have no no-arg constructor; they are created without one.
														Kryo.DefaultInstantiatorStrategy instantiators = new Kryo.DefaultInstantiatorStrategy();
														// The default strategy tries a no-arg constructor
														// first; the Objenesis fallback creates the instance
														// without running any constructor, so constructor
														// checks and field initializers are skipped for such
														// classes.
														instantiators.setFallbackInstantiatorStrategy(
																new org.objenesis.strategy.StdInstantiatorStrategy());
														kryo.setInstantiatorStrategy(instantiators);
														// Default serializers must be added before the
														// register calls below, because register picks the
														// class's serializer at that moment; registering
														// first would leave these classes with Kryo's
														// generic field serializer.
														kryo.addDefaultSerializer(Date.class, new DateSerializer());
														kryo.addDefaultSerializer(TileConfiguration.class,
																new TileConfigurationSerializer());
														kryo.addDefaultSerializer(CreditCardAlias.class,
																new CreditCardAliasSerializer());
														kryo.addDefaultSerializer(PostFinanceAlias.class,
																new PostFinanceAliasSerializer());
														kryo.addDefaultSerializer(AliasPaymentMethod.class,
																new AliasPaymentMethodSerializer());
														kryo.addDefaultSerializer(Station2.class,
																new StationSerializer());
														kryo.addDefaultSerializer(NumberOfZonesTicket.class,
																new NumberOfZonesTicketSerializer());
														kryo.addDefaultSerializer(ZoneSetTicket.class,
																new ZoneSetTicketSerializer(log));
														kryo.addDefaultSerializer(Purchase2.class,
																new PurchaseSerializer());
														kryo.addDefaultSerializer(PurchasedRegularTicket.class,
																new PurchasedRegularTicketSerializer());
														kryo.addDefaultSerializer(PurchasedShortTripTicket2.class,
																new PurchasedShortTripTicketSerializer());
														kryo.addDefaultSerializer(PurchasedZoneTicket2.class,
																new PurchasedZoneTicketSerializer());
														kryo.addDefaultSerializer(PurchasedNightTicket.class,
																new PurchasedNightTicketSerializer());
														kryo.addDefaultSerializer(
																PurchasedNineOClockDayPassTicket.class,
																new PurchasedNineOClockDayPassTicketSerializer());
														kryo.addDefaultSerializer(PurchasedDayPassTicket2.class,
																new PurchasedDayPassTicketSerializer());
														kryo.addDefaultSerializer(MultiCardTicket.class,
																new MultiCardTicketSerializer());
														kryo.addDefaultSerializer(ValidationCode.class,
																new CodeSerializer());

														// do not change class
														// ids!
														kryo.register(HashMap.class, 10);
														kryo.register(TreeMap.class, 11);
														kryo.register(LinkedHashMap.class, 12);
														kryo.register(ArrayList.class, 13);
														kryo.register(Date.class, 14);
														// The gaps between groups (14 to 20, 21 to 30, 32 to
														// 40) leave free ids for new classes of each group
														// without touching existing ones, which stored data
														// relies on.
														kryo.register(TileConfiguration.class, 20);
														// Enums such as this one use Kryo's built-in enum
														// serializer, which stores the constant's ordinal,
														// so reordering or inserting constants changes what
														// stored values decode to.
														kryo.register(TileConfiguration.TileType.class, 21);
														kryo.register(CreditCardAlias.class, 30);
														kryo.register(PostFinanceAlias.class, 31);
														kryo.register(AliasPaymentMethod.class, 32);
														kryo.register(Station2.class, 40);
														kryo.register(TicketClass2.class, 50);
														kryo.register(PriceType.class, 51);
														kryo.register(NumberOfZonesTicket.class, 55);
														kryo.register(ZoneSetTicket.class, 56);
														kryo.register(Purchase2.class, 80);
														kryo.register(PurchasedRegularTicket.class, 100);
														kryo.register(PurchasedShortTripTicket2.class, 120);
														kryo.register(PurchasedZoneTicket2.class, 130);
														kryo.register(PurchasedNineOClockDayPassTicket.class, 135);
														kryo.register(PurchasedNightTicket.class, 137);
														kryo.register(PurchasedDayPassTicket2.class, 140);
														kryo.register(MultiCardTicket.class, 150);
														// The response classes have no serializer added
														// above, so Kryo's generic field serializer handles
														// them and creates them through the Objenesis
														// fallback.
														kryo.register(BaseResponse.class, 160);
														kryo.register(BaseResponse.ResponseStatus.class, 161);
														kryo.register(BackgroundDetailsResponse.class, 165);
														kryo.register(BackgroundResource.class, 166);
														kryo.register(ValidationCode.class, 170);
														return kryo;
													}
												};
	/**
	 * Read by the per-thread setup and by both error paths, so it must be set before the first
	 * serialize or deserialize call.
	 */
	Logger                           log;

	public KryoSerializer(Logger log) {
		this.log = log;
	}

	@Override
	public final Object deserialize(InputStream iInputStream) throws SerializationException {
		// deserialize the object
		Object object;
		Input input = null;
		try {
			// Input reads from the caller's stream in chunks of the inherited bufferSize.
			input = new Input(iInputStream, bufferSize);
			// The first get() on a thread runs the setup above; later calls on that thread reuse
			// the same instance.
			Kryo kryo = kryoHolder.get();
			// Reads the registration id, then hands the rest to the serializer registered for that
			// class; a null written by serialize comes back as null.
			object = kryo.readClassAndObject(input);
		} catch (RuntimeException e) {
			// Unlike JavaSerializer, errors are not wrapped in SerializationException; Kryo's own
			// exceptions are runtime exceptions and reach the caller unchanged.
			log.error("KryoSerializer", "Error deserializing bytes to object", e);
			throw e;
		} finally {
			// The caller's stream is closed on success too, so it cannot be read again after this
			// call.
			IoUtils.closeQuietly((Closeable) iInputStream);
			IoUtils.closeQuietly((Closeable) input);
		}
		return object;
	}

	@Override
	public final void serialize(OutputStream iOutputStream, Object iObject) throws SerializationException {
		// serialize the object
		Output output = null;
		try {
			output = new Output(iOutputStream, bufferSize);
			Kryo kryo = kryoHolder.get();
			// Writes the class's registration id first, which deserialize uses to pick the
			// serializer; writing an unregistered class throws here.
			kryo.writeClassAndObject(output, iObject);
			// Output keeps up to bufferSize bytes in memory; without flush the tail of the data
			// might never reach iOutputStream.
			output.flush();
		} catch (RuntimeException e) {
			log.error("KryoSerializer", "Error serializing object to bytes", e);
			throw e;
		} finally {
			// Closing the Output also closes iOutputStream; the second close covers the case where
			// the Output could not be built.
			IoUtils.closeQuietly(output);
			IoUtils.closeQuietly(iOutputStream);
		}
	}
}
