package com.velmevio.mobile.domain.profiles

import com.velmevio.mobile.domain.media.FolderRef
import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.media.MediaRef
import com.velmevio.mobile.domain.media.Orientation
import com.velmevio.mobile.domain.media.OrientationSource
import com.velmevio.mobile.domain.organize.Destination
import com.velmevio.mobile.domain.organize.DestinationError
import com.velmevio.mobile.domain.organize.DestinationResult
import com.velmevio.mobile.domain.organize.DestinationRules
import com.velmevio.mobile.domain.organize.sameFolderIgnoringCase

/**
 * Validador estático do perfil na edição, antes de salvar.
 *
 * Duas camadas de verificação:
 *   1. checagens estruturais e referenciais (regra sem condição, ID duplicado,
 *      origem repetida, destino não permitido, destino em pasta de origem);
 *   2. o dry-run: uma simulação estática sobre amostras sintéticas de cada
 *      combinação de gaveta × orientação × extensão que a regra pode tocar.
 *      O perfil é instável quando uma mídia movida por uma regra seria movida
 *      de novo na execução seguinte.
 *
 * Não toca o sistema de arquivos nem o catálogo: é determinístico.
 */
class ProfileValidator(
    private val rules: DestinationRules = DestinationRules(),
) {

    /**
     * Valida o [profile].
     *
     * @param others os demais perfis salvos (para a unicidade de nome); o
     *        perfil editado pode constar na lista — é filtrado pelo id.
     */
    fun validate(profile: Profile, others: List<Profile> = emptyList()): List<ProfileIssue> {
        // Issues come out in this order: identity, period, sources, then rules. Every check runs
        // even after an earlier error.
        val issues = mutableListOf<ProfileIssue>()
        validateIdentity(profile, others, issues)
        validatePeriod(profile, issues)
        validateSources(profile, issues)
        validateRules(profile, issues)
        return issues
    }

    // --- identidade -------------------------------------------------------

    private fun validateIdentity(profile: Profile, others: List<Profile>, out: MutableList<ProfileIssue>) {
        if (profile.schemaVersion != PROFILE_SCHEMA_VERSION) {
            out += error(
                ProfileIssueCode.UNSUPPORTED_SCHEMA_VERSION,
                "Versão de perfil ${profile.schemaVersion} não suportada (esperada 1)",
            )
        }
        // The name is trimmed here, and the other profiles' names are trimmed below too. "Fotos "
        // and "fotos" therefore count as duplicates.
        val name = profile.name.trim()
        if (name.isEmpty()) {
            out += error(ProfileIssueCode.EMPTY_NAME, "O perfil precisa de um nome")
            return // sem nome, a checagem de duplicata não faz sentido
        }
        // Skipping the same id keeps the edited profile from matching itself when it appears in
        // `others`.
        if (others.any { it.id != profile.id && it.name.trim().equals(name, ignoreCase = true) }) {
            out += error(ProfileIssueCode.DUPLICATE_NAME, "Já existe outro perfil chamado '$name'")
        }
    }

    // --- período ----------------------------------------------------------

    private fun validatePeriod(profile: Profile, out: MutableList<ProfileIssue>) {
        val period = profile.period
        // A custom period whose start equals its end is accepted; only a start after the end is an
        // error.
        if (period is SearchPeriod.Custom && period.start.isAfter(period.end)) {
            out += error(ProfileIssueCode.INVALID_PERIOD, "O período personalizado termina antes de começar")
        }
    }

    // --- origens ----------------------------------------------------------

    private fun validateSources(profile: Profile, out: MutableList<ProfileIssue>) {
        if (profile.sources.isEmpty()) {
            out += error(ProfileIssueCode.NO_SOURCES, "O perfil não tem pastas de origem")
        }
        // One issue per repeated folder, however many times it appears.
        profile.sources.groupBy { it.folder }
            .filterValues { it.size > 1 }
            .keys
            .forEach { folder ->
                out += error(
                    ProfileIssueCode.DUPLICATE_SOURCE,
                    "Origem repetida: '${folder.relativePath}'",
                )
            }
    }

    // --- regras + dry-run -------------------------------------------------

    private fun validateRules(profile: Profile, out: MutableList<ProfileIssue>) {
        // IDs únicos.
        profile.rules.groupBy { it.id }
            .filterValues { it.size > 1 }
            .keys
            .forEach { id ->
                out += error(
                    ProfileIssueCode.DUPLICATE_RULE_ID,
                    "ID de regra repetido",
                    ruleId = id,
                )
            }

        for (rule in profile.rules) {
            // Regra sem nenhuma condição é sempre um erro.
            if (rule.conditions.isEmpty()) {
                out += error(
                    ProfileIssueCode.RULE_WITHOUT_CONDITION,
                    "Regra sem condição; use ao menos uma (ou remova a regra)",
                    ruleId = rule.id,
                )
            }
            // Condições de KIND que se contradizem ⇒ a regra nunca casa.
            val possibleKinds = possibleKinds(rule)
            // With no possible kind, the loop below runs zero times, so this rule's destination
            // gets no per-kind check.
            if (possibleKinds.isEmpty()) {
                out += warning(
                    ProfileIssueCode.UNREACHABLE_RULE,
                    "As condições de tipo se contradizem: a regra nunca casa nenhuma mídia",
                    ruleId = rule.id,
                )
            }
            // O destino da regra é validado para cada gaveta que ela pode casar.
            for (kind in possibleKinds) {
                checkDestination(rule.destination, kind, ruleId = rule.id, out)
            }
            // Runs for disabled rules too; only the stability simulation requires the rule to be
            // enabled.
            checkAgainstSources(profile, rule.destination, ruleId = rule.id, out)
            // O dry-run só roda para regras ativas cujo destino fica dentro de
            // uma origem recursiva sem ser a própria origem (esse caso já é erro).
            if (
                rule.enabled &&
                isInsideRecursiveSource(profile, rule.destination) &&
                profile.sources.none { it.folder == rule.destination.toFolderRef() }
            ) {
                checkStability(profile, rule, out)
            }
        }

        // Destino padrão: validado para todas as gavetas e contra as origens.
        profile.defaultDestination?.let { dd ->
            MediaKind.entries.forEach { kind ->
                checkDestination(dd, kind, ruleId = null, out)
            }
            checkAgainstSources(profile, dd, ruleId = null, out)
        }

        validatePriorities(profile, out)
        validateReachability(profile, out)
    }

    // Avisa prioridades repetidas; em cada grupo, a primeira regra da lista
    // não é avisada.
    private fun validatePriorities(profile: Profile, out: MutableList<ProfileIssue>) {
        // Groups keep list order, so the first rule in each group stays unflagged and each later
        // rule gets one warning.
        profile.rules.groupBy { it.priority }
            .filterValues { it.size > 1 }
            .values
            .forEach { group ->
                group.drop(1).forEach { later ->
                    out += warning(
                        ProfileIssueCode.DUPLICATE_PRIORITY,
                        "Prioridade ${later.priority} repetida; a ordem da lista desempata",
                        ruleId = later.id,
                    )
                }
            }
    }

    // Avisa regras que nunca vão ser aplicadas porque uma regra anterior na
    // ordem de avaliação (RuleEngine.evaluationOrder) já casa com tudo o que
    // elas casariam. Conservador: só implicação sintática entre condições.
    private fun validateReachability(profile: Profile, out: MutableList<ProfileIssue>) {
        // Shadowing follows the engine's evaluation order, not list order. Each rule is compared
        // only with the rules evaluated before it, and only the first one that shadows it is
        // named.
        val evaluationOrder = RuleEngine.evaluationOrder(profile.rules)
        evaluationOrder.forEachIndexed { index, later ->
            // Procura a PRIMEIRA regra no caminho de avaliação que sombreia esta.
            val shadowedBy = evaluationOrder.subList(0, index)
                .firstOrNull { earlier -> shadows(earlier, later) } ?: return@forEachIndexed
            out += warning(
                ProfileIssueCode.UNREACHABLE_RULE,
                "Regra nunca aplicada: a regra '${shadowedBy.id}', de prioridade anterior, já casa todas as mídias dela",
                ruleId = later.id,
            )
        }
    }

    // --- regras de destino (problemas que NÃO dependem da simulação) ------

    // Gavetas possíveis da regra pelas condições KIND: várias condições de
    // KIND se intersectam; sem KIND a regra cobre todas as gavetas; um
    // conjunto vazio sinaliza contradição.
    private fun possibleKinds(rule: Rule): Set<MediaKind> {
        // Starts from every kind, and each KIND condition intersects it. Values that are not
        // KindValue are dropped, so a KIND condition holding no KindValue empties the set. A rule
        // allowing only IMAGE in one KIND condition and excluding it in another ends with an empty
        // set.
        var allowed = MediaKind.entries.toSet()
        rule.conditions.filter { it.field == ConditionField.KIND }.forEach { condition ->
            val allowedInCondition = condition.values
                .filterIsInstance<KindValue>()
                .mapTo(mutableSetOf()) { it.kind }
            allowed = allowed intersect allowedInCondition
        }
        return allowed
    }

    private fun checkDestination(
        destination: Destination,
        kind: MediaKind,
        ruleId: String?,
        out: MutableList<ProfileIssue>,
    ) {
        // Every kind other than IMAGE is labelled as video in the messages.
        val destinationKindLabel = if (kind == MediaKind.IMAGE) "fotos" else "vídeos"
        when (val result = rules.validateFor(kind, destination)) {
            is DestinationResult.Rejected -> {
                val error = result.error
                // A rejection without an error produces no issue.
                if (error != null) {
                    out += when (error) {
                        is DestinationError.UnsupportedVolume -> error(
                            ProfileIssueCode.UNSUPPORTED_VOLUME,
                            "Volume '${error.volume}' não suportado nesta versão (para $destinationKindLabel)",
                            ruleId = ruleId,
                        )
                        is DestinationError.NotAllowed -> error(
                            ProfileIssueCode.DESTINATION_NOT_ALLOWED,
                            "Destino não permitido para $destinationKindLabel; use uma pasta de: " +
                                error.allowedTopLevel.sorted().joinToString(),
                            ruleId = ruleId,
                        )
                        is DestinationError.Invalid -> error(
                            ProfileIssueCode.DESTINATION_NOT_ALLOWED,
                            "Destino inválido",
                            ruleId = ruleId,
                        )
                    }
                }
            }
            else -> Unit
        }
    }

    // --- destino em pasta de origem ---------------------------------------

    // Destino igual a uma pasta de origem é erro (ciclo garantido); dentro de
    // uma origem com busca recursiva é aviso.
    private fun checkAgainstSources(
        profile: Profile,
        destination: Destination,
        ruleId: String?,
        out: MutableList<ProfileIssue>,
    ) {
        val destRef = destination.toFolderRef()

        // Returns early, so a destination that equals a source gets only the error and not also
        // the inside-source warning.
        if (profile.sources.any { it.folder == destRef }) {
            out += error(
                ProfileIssueCode.DESTINATION_IS_SOURCE,
                "O destino é uma pasta de origem do perfil: itens poderiam entrar em ciclo",
                ruleId = ruleId,
            )
            return
        }

        if (isInsideRecursiveSource(profile, destination)) {
            out += warning(
                ProfileIssueCode.DESTINATION_INSIDE_SOURCE,
                "O destino fica dentro de uma origem com busca recursiva: itens movidos podem ser reprocessados",
                ruleId = ruleId,
            )
        }
    }

    // Alguma origem recursiva do mesmo volume tem caminho que é prefixo do
    // caminho do destino?
    private fun isInsideRecursiveSource(profile: Profile, destination: Destination): Boolean {
        val destRef = destination.toFolderRef()
        // Plain string-prefix test on the relative path, limited to recursive sources on the
        // destination's volume.
        return profile.sources.any {
            it.recursive &&
                it.folder.volume == destRef.volume &&
                destRef.relativePath.startsWith(it.folder.relativePath)
        }
    }

    // --- dry-run: estabilidade (ping-pong) --------------------------------

    /**
     * Verifica que nenhuma mídia que [probedRule] move seria movida de novo
     * numa execução seguinte (com o perfil ativado). Simula sobre o cartesiano
     * das gavetas que a regra pode casar × orientações × extensões que ela
     * aceita (as usadas pelas regras do perfil, mais uma extensão sentinela).
     * A primeira sonda que sairia do destino gera o erro.
     */
    private fun checkStability(
        profile: Profile,
        probedRule: Rule,
        out: MutableList<ProfileIssue>,
    ) {
        val destinationRef = probedRule.destination.toFolderRef()
        // Forces the profile on so the simulation shows what the next run would do once activated,
        // even when the profile is saved disabled.
        val stableProfile = profile.copy(enabled = true)
        for (probe in probesFor(profile, probedRule)) {
            // Each probe is placed directly in the probed rule's destination folder. Only kind,
            // orientation and extension vary between probes; every other field is the same for all
            // of them.
            val item = MediaItem(
                MediaRef(destinationRef.volume, probe.kind, PROBE_ID),
                destinationRef,
                "sonda.${probe.extension}",
                null,
                0L,
                0L,
                0L,
                null,
                null,
                null,
                null,
                probe.orientation,
                OrientationSource.READ,
            )
            val classification = RuleEngine.classify(item, probe.orientation, stableProfile)
            val problem = when (classification) {
                is Classification.Matched -> {
                    // A probe whose winning rule sends it back to the folder it already sits in
                    // stays put, so it is stable. Folders are compared ignoring case, so "Videos"
                    // and "videos" count as the same place.
                    if (sameFolderIgnoringCase(classification.rule.destination.toFolderRef(), destinationRef)) continue
                    "pela regra '${labelOf(classification.rule)}' " +
                        "(destino '${classification.rule.destination.relativePath}')"
                }
                is Classification.DefaultDestination -> {
                    // The same stability test for the default destination. A probe that the
                    // default destination would leave in place is skipped.
                    if (sameFolderIgnoringCase(classification.destination.toFolderRef(), destinationRef)) continue
                    "pelo destino padrão ('${classification.destination.relativePath}')"
                }
                is Classification.Indeterminate ->
                    "pela regra '${labelOf(classification.rule)}', cuja orientação não pode ser lida"
                // With no matching rule the probe is not moved, so it cannot cause ping-pong.
                // ProfileDisabled is listed so that the `when` covers every case.
                Classification.NoRule, Classification.ProfileDisabled -> continue
            }
            out += error(
                ProfileIssueCode.UNSTABLE_PROFILE,
                "Perfil instável (ping-pong): uma mídia que a regra '${labelOf(probedRule)}' " +
                    "move para '${destinationRef.relativePath}' seria movida de novo $problem na próxima execução",
                ruleId = probedRule.id,
            )
            // Stops at the first unstable probe, so each rule reports at most one UNSTABLE_PROFILE
            // error.
            return
        }
    }

    private fun probesFor(profile: Profile, probedRule: Rule): List<Probe> {
        // Kinds, orientations and extensions are put in a fixed order, so the probes and the one
        // reported first are deterministic.
        val candidateKinds = possibleKinds(probedRule).sortedBy { it.ordinal }

        val ruleOrientations = probedRule.conditions
            .filter { it.field == ConditionField.ORIENTATION }
            .map { condition -> condition.values.filterIsInstance<OrientationValue>().map { it.orientation }.toSet() }
        var orientations: Set<Orientation> = Orientation.entries.toSet()
        ruleOrientations.forEach { orientations = orientations intersect it }
        val allowedOrientations = orientations.sortedBy { it.ordinal }

        val extensionsOfProfile = profile.rules
            .flatMap { rule ->
                rule.conditions
                    .filter { it.field == ConditionField.EXTENSION }
                    .flatMap { condition -> condition.values.filterIsInstance<ExtensionValue>().map { it.extension } }
            }
            .toSet()
        // Extensões do perfil mais a sentinela, estreitadas pela interseção
        // das condições de extensão da regra testada.
        val extensions = (extensionsOfProfile + PROBE_EXTENSION).toSet()
        val ruleExtensionValues = probedRule.conditions
            .filter { it.field == ConditionField.EXTENSION }
            .map { condition -> condition.values.filterIsInstance<ExtensionValue>().map { it.extension }.toSet() }
        var narrowedExtensions: Set<String> = extensions
        ruleExtensionValues.forEach { narrowedExtensions = narrowedExtensions intersect it }
        val ruleExtensions = narrowedExtensions.sorted()

        // The probe count is kinds × orientations × extensions, so 2 kinds, 2 orientations and 3
        // extensions give 12 probes. If any of the three sets is empty there are no probes and the
        // rule is never flagged.
        val probes = mutableListOf<Probe>()
        for (kind in candidateKinds) {
            for (orientation in allowedOrientations) {
                for (extension in ruleExtensions) {
                    probes += Probe(kind, orientation, extension)
                }
            }
        }
        return probes
    }

    private data class Probe(
        val kind: MediaKind,
        val orientation: Orientation,
        val extension: String,
    )

    private fun labelOf(rule: Rule): String =
        rule.name?.takeIf { it.isNotBlank() } ?: "prioridade ${rule.priority}"

    // --- helpers ----------------------------------------------------------

    // A regra anterior SOMBREIA a posterior quando toda condição da anterior
    // é implicada por alguma condição da posterior (então tudo o que a
    // posterior casaria já casa antes). Regra anterior sem condição não sombreia.
    private fun shadows(earlier: Rule, later: Rule): Boolean {
        // Without this guard, `all` over no conditions would be true, and a condition-less rule
        // would shadow every later rule.
        if (earlier.conditions.isEmpty()) return false
        return earlier.conditions.all { c -> later.conditions.any { posterior -> implies(posterior, c) } }
    }

    // A condição FORTE implica a FRACA (mesmo campo): toda mídia que casa a
    // forte também casa a fraca.
    private fun implies(strong: Condition, weak: Condition): Boolean {
        if (strong.field != weak.field) return false
        return when (weak.field) {
            // Todo valor da forte consta entre os valores da fraca.
            ConditionField.KIND, ConditionField.ORIENTATION, ConditionField.EXTENSION ->
                strong.values.all { it in weak.values }
            ConditionField.SOURCE_FOLDER ->
                // Toda pasta da forte cai dentro de alguma pasta da fraca.
                strong.values.all { s ->
                    s is FolderValue && weak.values.any { w ->
                        w is FolderValue && folderWithin(s.folder, strong.operator, w.folder, weak.operator)
                    }
                }
        }
    }

    // A pasta-alvo forte cai dentro da fraca conforme o operador da fraca.
    private fun folderWithin(s: FolderRef, sOp: ConditionOperator,
                             w: FolderRef, wOp: ConditionOperator): Boolean = when (wOp) {
        // Under a weak STARTS_WITH, a strong folder on the same volume whose path starts with the
        // weak path falls inside it, whatever the strong operator. "DCIM/Camera" falls inside
        // "DCIM".
        ConditionOperator.STARTS_WITH ->
            s.volume == w.volume && s.relativePath.startsWith(w.relativePath)
        else -> sOp == ConditionOperator.EQUALS && s == w // só a MESMA pasta cai dentro de um EQUALS
    }

    private fun error(code: ProfileIssueCode, message: String, ruleId: String? = null) =
        ProfileIssue(IssueSeverity.ERROR, code, message, ruleId)

    private fun warning(code: ProfileIssueCode, message: String, ruleId: String? = null) =
        ProfileIssue(IssueSeverity.WARNING, code, message, ruleId)

    companion object {
        private const val PROBE_EXTENSION = "zzsonda"
        private const val PROBE_ID = -1L

        /**
         * Códigos de issue ligados ao destino de cada regra (volume não
         * suportado, destino não permitido).
         */
        val PER_ITEM_CODES: Set<ProfileIssueCode> = setOf(
            ProfileIssueCode.UNSUPPORTED_VOLUME,
            ProfileIssueCode.DESTINATION_NOT_ALLOWED,
        )
    }
}
