/*
 * Declares a package-private class with no fields or methods.
 */
package tv.zalvetra.console.launcher.guide.survey;

class GuideSurveyHelper {
}
