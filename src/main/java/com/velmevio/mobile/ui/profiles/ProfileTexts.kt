/*
 * Turns profile domain values into text the UI can show: issue codes, search periods, conflicts,
 * classifications, model errors and the parts of a condition. Each function either returns an
 * Android string resource id, or wraps one in UiText.Res (with format arguments where needed) or
 * UiText.Raw. Nothing keeps state except one shared date formatter, which periodText uses for
 * custom ranges. conditionParts builds on the field, operator and value mappers below to split one
 * condition into ordered pieces. Every `when` is exhaustive with no else branch, so adding a
 * constant to one of these domain types breaks the build until the new constant is mapped here.
 */
package com.velmevio.mobile.ui.profiles

import com.velmevio.mobile.R
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.profiles.Classification
import com.velmevio.mobile.domain.profiles.Condition
import com.velmevio.mobile.domain.profiles.ConditionField
import com.velmevio.mobile.domain.profiles.ConditionOperator
import com.velmevio.mobile.domain.profiles.ConditionValue
import com.velmevio.mobile.domain.profiles.ConflictKind
import com.velmevio.mobile.domain.profiles.ExtensionValue
import com.velmevio.mobile.domain.profiles.FolderValue
import com.velmevio.mobile.domain.profiles.IndeterminateCause
import com.velmevio.mobile.domain.profiles.KindValue
import com.velmevio.mobile.domain.profiles.ModelError
import com.velmevio.mobile.domain.profiles.OrientationValue
import com.velmevio.mobile.domain.profiles.ProfileIssue
import com.velmevio.mobile.domain.profiles.ProfileIssueCode
import com.velmevio.mobile.domain.profiles.SearchPeriod
import com.velmevio.mobile.ui.organize.UiText
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** Formatage moyen d’un jour, selon la langue courante. */
private val dayFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

/**
 * Used for the two bounds of a custom period. DateTimeFormatter is immutable, so this one instance
 * is reused by every call.
 */
fun formatDay(day: LocalDate): String = dayFormatter.format(day)

/** Identifiant de message d’un code de problème. */
fun profileIssueRes(code: ProfileIssueCode): Int =
  when (code) {
    // There is no else branch, so each ProfileIssueCode needs its own resource here.
    ProfileIssueCode.UNSUPPORTED_SCHEMA_VERSION -> R.string.profile_issue_schema_version
    ProfileIssueCode.EMPTY_NAME -> R.string.profile_issue_empty_name
    ProfileIssueCode.DUPLICATE_NAME -> R.string.profile_issue_duplicate_name
    ProfileIssueCode.NO_SOURCES -> R.string.profile_issue_no_sources
    ProfileIssueCode.INVALID_PERIOD -> R.string.profile_issue_invalid_period
    ProfileIssueCode.DUPLICATE_SOURCE -> R.string.profile_issue_duplicate_source
    ProfileIssueCode.RULE_WITHOUT_CONDITION -> R.string.profile_issue_rule_without_condition
    ProfileIssueCode.DUPLICATE_RULE_ID -> R.string.profile_issue_duplicate_rule_id
    ProfileIssueCode.UNSUPPORTED_VOLUME -> R.string.profile_issue_unsupported_volume
    ProfileIssueCode.DESTINATION_NOT_ALLOWED -> R.string.profile_issue_destination_not_allowed
    ProfileIssueCode.DESTINATION_IS_SOURCE -> R.string.profile_issue_destination_is_source
    ProfileIssueCode.DESTINATION_INSIDE_SOURCE -> R.string.profile_issue_destination_inside_source
    ProfileIssueCode.UNREACHABLE_RULE -> R.string.profile_issue_unreachable
    ProfileIssueCode.DUPLICATE_PRIORITY -> R.string.profile_issue_duplicate_priority
    // This id exists, but profileIssueText does not use it for this code. Callers that need only
    // an id still get one.
    ProfileIssueCode.UNSTABLE_PROFILE -> R.string.profile_issue_unstable
  }

/** Texte d’un problème. Le cas UNSTABLE_PROFILE garde son message brut. */
fun profileIssueText(issue: ProfileIssue): UiText =
  when (issue.code) {
    // Shows the issue's own message untranslated. Every other code goes through profileIssueRes
    // and uses a resource with no format arguments.
    ProfileIssueCode.UNSTABLE_PROFILE -> UiText.Raw(issue.message)
    else -> UiText.Res(profileIssueRes(issue.code))
  }

/**
 * Gives the long label, unlike periodChipRes. A Custom period passes its start and then its end,
 * each formatted by formatDay, as the two format arguments. For example, a range whose start and
 * end fall on the same day still yields two identical arguments.
 */
fun periodText(period: SearchPeriod): UiText =
  when (period) {
    SearchPeriod.Today -> UiText.Res(R.string.profile_period_today)
    SearchPeriod.Yesterday -> UiText.Res(R.string.profile_period_yesterday)
    // The last-7 and last-30 periods use the label_ resources here. The chip uses different ones,
    // while Today and Yesterday share the same resource in both places.
    SearchPeriod.Last7Days -> UiText.Res(R.string.profile_period_label_last7)
    SearchPeriod.Last30Days -> UiText.Res(R.string.profile_period_label_last30)
    is SearchPeriod.Custom ->
      UiText.Res(
        R.string.profile_period_label_custom,
        listOf(formatDay(period.start), formatDay(period.end)),
      )
  }

/** Identifiant des libellés de la puce de période. */
fun periodChipRes(period: SearchPeriod): Int =
  when (period) {
    SearchPeriod.Today -> R.string.profile_period_today
    SearchPeriod.Yesterday -> R.string.profile_period_yesterday
    // This is the short chip text. A Custom chip carries no dates, so its label is the same
    // whatever the range.
    SearchPeriod.Last7Days -> R.string.profile_period_last7
    SearchPeriod.Last30Days -> R.string.profile_period_last30
    is SearchPeriod.Custom -> R.string.profile_period_custom
  }

/** Identifiant du libellé d’un conflit. */
fun conflictRes(kind: ConflictKind): Int =
  when (kind) {
    // Both conflict kinds have a label; there is no fallback.
    ConflictKind.INVALID_DESTINATION -> R.string.profile_conflict_invalid_destination
    ConflictKind.NAME_CONFLICT -> R.string.profile_conflict_name
  }

/** Identifiant du motif d’une classification. */
fun classificationRes(classification: Classification): Int =
  when (classification) {
    is Classification.Matched -> R.string.profile_reason_rule
    is Classification.DefaultDestination -> R.string.profile_reason_default
    // NoRule and ProfileDisabled are matched as single objects, not by type. The other cases are
    // matched with `is`, and their contents are ignored: only the reason's id is returned.
    Classification.NoRule -> R.string.profile_reason_no_rule
    is Classification.Indeterminate -> R.string.profile_reason_indeterminate
    Classification.ProfileDisabled -> R.string.profile_reason_disabled
  }

/** Motif nommé d’un fichier bloqué tant que son orientation n’a pas été lue. */
fun indeterminateRes(cause: IndeterminateCause): Int =
  when (cause) {
    // There is only one cause so far. A new cause must be given its own blocked-file text.
    IndeterminateCause.ORIENTATION_NOT_READ -> R.string.profile_blocked_orientation
  }

/** Une erreur de modèle → son texte localisé. */
fun modelErrorText(error: ModelError): UiText.Res =
  when (error) {
    is ModelError.OperatorNotAllowed -> UiText.Res(R.string.profile_model_operator_not_allowed)
    // Apart from the entered text of an invalid extension, the data these errors carry is not
    // passed to their messages.
    ModelError.NoValues -> UiText.Res(R.string.profile_model_no_values)
    is ModelError.TooManyValues -> UiText.Res(R.string.profile_model_too_many_values)
    is ModelError.ValueTypeMismatch -> UiText.Res(R.string.profile_model_type_mismatch)
    // La saisie fautive est passée brute en argument.
    is ModelError.InvalidExtension -> UiText.Res(R.string.profile_model_invalid_extension, listOf(error.raw))
    is ModelError.InvalidFolder -> UiText.Res(R.string.profile_model_invalid_folder)
  }

/**
 * Supplies the first piece of conditionParts.
 */
fun conditionFieldRes(field: ConditionField): Int =
  when (field) {
    ConditionField.KIND -> R.string.profile_field_kind
    ConditionField.ORIENTATION -> R.string.profile_field_orientation
    ConditionField.EXTENSION -> R.string.profile_field_extension
    // SOURCE_FOLDER uses the "source" label.
    ConditionField.SOURCE_FOLDER -> R.string.profile_field_source
  }

/**
 * Supplies the second piece of conditionParts, between the field and the values.
 */
fun operatorRes(operator: ConditionOperator): Int =
  when (operator) {
    ConditionOperator.EQUALS -> R.string.profile_op_equals
    ConditionOperator.IN -> R.string.profile_op_in
    ConditionOperator.STARTS_WITH -> R.string.profile_op_starts_with
  }

fun kindRes(kind: MediaKind): Int =
  when (kind) {
    // IMAGE is shown with the photo wording.
    MediaKind.IMAGE -> R.string.profile_kind_photo
    MediaKind.VIDEO -> R.string.profile_kind_video
  }

fun orientationRes(orientation: Orientation): Int =
  when (orientation) {
    Orientation.PORTRAIT -> R.string.profile_orientation_portrait
    Orientation.LANDSCAPE -> R.string.profile_orientation_landscape
    Orientation.SQUARE -> R.string.profile_orientation_square
    // UNKNOWN has its own label, so a value that names an unknown orientation still shows text.
    Orientation.UNKNOWN -> R.string.profile_orientation_unknown
  }

/** Une condition, en morceaux : champ, opérateur, puis chaque valeur. */
fun conditionParts(condition: Condition): List<UiText> =
  buildList {
    // The order is fixed: field, operator, then values in list order. For example, KIND IN [IMAGE,
    // VIDEO] gives four pieces: field, operator, photo, video.
    add(UiText.Res(conditionFieldRes(condition.field)))
    add(UiText.Res(operatorRes(condition.operator)))
    // An empty value list leaves just the two leading pieces. Extensions and folders are added as
    // raw text, not as resources.
    condition.values.forEach { add(valueText(it)) }
  }

/** Une valeur ; un dossier vide (la racine) s’affiche « / ». */
fun valueText(value: ConditionValue): UiText =
  when (value) {
    is KindValue -> UiText.Res(kindRes(value.kind))
    is OrientationValue -> UiText.Res(orientationRes(value.orientation))
    is ExtensionValue -> UiText.Raw(value.extension)
    is FolderValue -> UiText.Raw(value.folder.relativePath.ifEmpty { "/" })
  }
