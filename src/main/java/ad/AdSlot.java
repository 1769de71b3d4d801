package ad;

/** The listener handed to native ad adapters. */
public interface AdSlot extends AdConfig {
}
