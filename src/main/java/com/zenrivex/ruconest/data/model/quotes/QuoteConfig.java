/*
 * Picks a weekly quote for a user from a fixed JSON list, counting whole weeks since a
 * registration date. The constructor computes the index once from the registration date and
 * today's date, and getCurrentQuote and getQuotes then read the parsed Quote array through
 * quotes(). The parsed array is static, so all instances share one parse, while each instance
 * keeps its own index.
 */
package com.zenrivex.ruconest.data.model.quotes;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Arrays;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.temporal.ChronoUnit;

public class QuoteConfig {

    /**
     * Index into the quote array; it stays 0 when the constructor's date arithmetic throws, for
     * example on a null registration date.
     */
    private int _currentQuote = 0;
    private static final String TAG = "QuoteConfig";
    private static final String CONFIG = "[{\"imageName\" : \"quote0\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote1\", \"color\" : \"#BFECFB\"},{\"imageName\" : \"quote2\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote3\", \"color\" : \"#F5FAE6\"},{\"imageName\" : \"quote4\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote5\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote6\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote7\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote8\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote9\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote10\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote11\", \"color\" : \"#BFECFB\"},{\"imageName\" : \"quote12\", \"color\" : \"#E1F0AF\"},{\"imageName\" : \"quote13\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote14\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote15\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote16\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote17\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote18\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote19\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote20\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote21\", \"color\" : \"#BFECFB\"},{\"imageName\" : \"quote22\", \"color\" : \"#E1F0AF\"},{\"imageName\" : \"quote23\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote24\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote25\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote26\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote27\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote28\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote29\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote30\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote31\", \"color\" : \"#BFECFB\"},{\"imageName\" : \"quote32\", \"color\" : \"#E1F0AF\"},{\"imageName\" : \"quote33\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote34\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote35\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote36\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote37\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote38\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote39\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote40\", \"color\" : \"#B0E7FA\"},{\"imageName\" : \"quote41\", \"color\" : \"#BFECFB\"},{\"imageName\" : \"quote42\", \"color\" : \"#E1F0AF\"},{\"imageName\" : \"quote43\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote44\", \"color\" : \"#ECF6CD\"},{\"imageName\" : \"quote45\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote46\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote47\", \"color\" : \"#FFFFFF\"},{\"imageName\" : \"quote48\", \"color\" : \"#B0E7FA\"}]";

    /**
     * Parsed form of CONFIG, filled on the first quotes() call and shared by all instances; a
     * failed parse leaves it null, so the next call tries again.
     */
    private static Quote[] _quotes;

    private QuoteConfig(LocalDateTime registrationDate) {
        try {
            Log.d(TAG, registrationDate.toString());

            LocalDate registrationLocalDate = registrationDate.toLocalDate();

            // Both ends are moved to midnight so the time of day drops out: registering at 23:59
            // and checking at 00:01 the next day counts as one day.
            LocalDateTime registrationMidniteDateTime = LocalDateTime.of(registrationLocalDate, LocalTime.MIDNIGHT);

            LocalDate localDateNow = LocalDateTime.now().toLocalDate();

            LocalDateTime nowMidniteDateTime = LocalDateTime.of(localDateNow, LocalTime.MIDNIGHT);

            long days = ChronoUnit.DAYS.between(registrationMidniteDateTime, nowMidniteDateTime);

            // Integer division counts only completed weeks: day 20 gives week 2, and day 350 gives
            // week 50, which the modulo below wraps to quote 1.
            long weeks = days / 7;

            // one quote per week, cycling through the 49 configured quotes
            long quoteIndex = weeks % 49;

            _currentQuote = (int) quoteIndex;

            Log.d(TAG, "#QuoteConfig(): " + _currentQuote);
        } catch(Exception e) {
            Log.e(TAG, "#Objects.requireNonNull(e.getMessage()");
        }
    }

    /**
     * Builds a new instance on every call, so the index reflects the date at this call; an
     * instance held past a week boundary keeps the old quote.
     */
    public static QuoteConfig getInstance(LocalDateTime registrationDate){
        return new QuoteConfig(registrationDate);
    }

    public Quote getCurrentQuote() {
        return quotes()[_currentQuote];
    }

    public Quote[] getQuotes() {
        // Returns every quote up to and including the current one as a new array, so in week 2
        // that is quotes 0, 1 and 2; the Quote objects are shared with the cached array.
        return Arrays.copyOfRange(quotes(), 0, _currentQuote + 1);
    }

    private Quote[] quotes() {
        if(_quotes == null) {
            // Moshi fills Quote's public fields by name from each JSON object, using its
            // no-argument constructor.
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<Quote[]> quoteJsonAdapter = moshi.adapter(Quote[].class);
            try {
                _quotes = quoteJsonAdapter.fromJson(CONFIG);
            } catch (IOException e) {
                Log.e(TAG, "Caught: " + e.getMessage());
            }
        }
        return _quotes;
    }

}
