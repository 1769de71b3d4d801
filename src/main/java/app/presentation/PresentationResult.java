package app.presentation;

/** What a presentation ended with, handed to {@link PresentationListener#onResult}. */
public final class PresentationResult {
}
