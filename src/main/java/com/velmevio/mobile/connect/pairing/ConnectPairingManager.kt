/*
 * Pairs this phone with a desktop and reports progress through one StateFlow of PairingState.
 * There are two ways in. QR pairing uses the first listed endpoint that answers a server-info
 * call. Manual pairing first probes a host's certificate, then sends a proof built from a
 * normalized short code and that certificate's SPKI hash. Both paths build a pinned OkHttp client,
 * send a start request and then poll for approval. On approval the token is stored, then the
 * desktop record, and only then does the state become Paired.
 */
package com.velmevio.mobile.connect.pairing

import com.velmevio.mobile.connect.domain.ManualPairingProof
import com.velmevio.mobile.connect.domain.models.PairedDesktop
import com.velmevio.mobile.connect.domain.models.QrPairingData
import com.velmevio.mobile.connect.network.ConnectHttpClientFactory
import com.velmevio.mobile.connect.network.ConnectPairingClient
import com.velmevio.mobile.connect.network.PairPollResult
import com.velmevio.mobile.connect.network.dtos.PairCompleteRequestDto
import com.velmevio.mobile.connect.network.dtos.PairStartRequestDto
import com.velmevio.mobile.connect.persistence.PairedDesktopRepository
import com.velmevio.mobile.connect.security.CertificateProbe
import com.velmevio.mobile.connect.security.ConnectCredentialStore
import com.velmevio.mobile.connect.security.ProbedCertificate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * clientFactory receives the SPKI pin, the allowed endpoints or hosts, and a Boolean that the
 * default factory ignores and every call here sets to false; maxPollAttempts and pollDelayMs
 * together bound how long pollApproval waits.
 */
class ConnectPairingManager(
    private val pairingClient: ConnectPairingClient,
    private val pairedDesktopRepository: PairedDesktopRepository,
    private val credentialStore: ConnectCredentialStore,
    private val clientFactory: (String, Set<String>, Boolean) -> okhttp3.OkHttpClient = { pin, eps, _ ->
        ConnectHttpClientFactory.createClient(
            spkiPinBase64 = pin,
            allowedEndpointsOrHosts = eps
        )
    },
    private val maxPollAttempts: Int = 150, // 150 attempts * 2 seconds = 5 minutes
    private val pollDelayMs: Long = 2000L
) {
    // Every method writes progress here, and observers read it only through the read-only state
    // below.
    private val _state = MutableStateFlow<PairingState>(PairingState.Idle)
    val state: StateFlow<PairingState> = _state.asStateFlow()

    // This only sets the state back to Idle; a pairing call still running will keep writing later
    // states.
    fun reset() {
        _state.value = PairingState.Idle
    }

    suspend fun pairWithQr(qrData: QrPairingData, deviceId: String, deviceName: String) = withContext(Dispatchers.IO) {
        _state.value = PairingState.Starting(qrData.name)

        // The same pinned client is reused for server info, the start request and every poll, so
        // all traffic is checked against the SPKI hash from the QR code.
        val client = clientFactory(
            qrData.spkiSha256Base64,
            qrData.endpoints.toSet(),
            false
        )

        // Select endpoint
        var selectedEndpoint: String? = null
        // Endpoints are tried in list order and the loop stops at the first successful server-info
        // call; an empty list leaves selectedEndpoint null and pairing fails with
        // connection_failed.
        for (endpoint in qrData.endpoints) {
            val res = pairingClient.getServerInfo(endpoint, client)
            if (res.isSuccess) {
                selectedEndpoint = endpoint
                break
            }
        }

        if (selectedEndpoint == null) {
            _state.value = PairingState.Failed("Não foi possível conectar a nenhum dos endereços do computador.", "connection_failed")
            return@withContext
        }

        val request = PairStartRequestDto(
            pairingSecret = qrData.secret,
            deviceId = deviceId,
            deviceName = deviceName
        )

        val startResult = pairingClient.startPairing(selectedEndpoint, client, request)
        // Any failure returns here, so the getOrThrow just below only ever sees a success.
        startResult.exceptionOrNull()?.let { error ->
            _state.value = PairingState.Failed(error.message ?: "Falha ao iniciar pareamento.", "pair_start_failed")
            return@withContext
        }
        val startResponse = startResult.getOrThrow()

        // Start Polling complete endpoint
        pollApproval(
            endpoint = selectedEndpoint,
            client = client,
            requestId = startResponse.requestId,
            deviceId = deviceId,
            desktopName = qrData.name,
            spkiPinBase64 = qrData.spkiSha256Base64,
            endpoints = qrData.endpoints
        )
    }

    // The Result is returned as well as reflected in state, so the caller can pass the probed
    // certificate on to confirmManualPairing.
    suspend fun probeManual(host: String, port: Int): Result<ProbedCertificate> = withContext(Dispatchers.IO) {
        val displayTarget = "$host:$port"
        _state.value = PairingState.Probing(displayTarget)

        val probeResult = CertificateProbe.probe(host, port)
        if (probeResult.isSuccess) {
            val cert = probeResult.getOrThrow()
            _state.value = PairingState.ManualFingerprintConfirmation(cert)
        } else {
            val err = probeResult.exceptionOrNull()
            _state.value = PairingState.Failed("Não foi possível conectar em $displayTarget: ${err?.message}", "probe_failed")
        }
        probeResult
    }

    suspend fun confirmManualPairing(
        probedCert: ProbedCertificate,
        shortCode: String,
        deviceId: String,
        deviceName: String
    ) = withContext(Dispatchers.IO) {
        val displayTarget = "${probedCert.host}:${probedCert.port}"
        _state.value = PairingState.Starting("Computador em $displayTarget")

        // For example, " ab-12 cd " becomes "AB12CD": the code is trimmed, inner spaces and
        // hyphens are removed and it is uppercased, so the proof and the pairingSecret use the
        // same form.
        val normalizedCode = shortCode.trim().replace(" ", "").replace("-", "").uppercase()
        // The proof ties the short code to the certificate bytes that were probed, not to whatever
        // certificate a later connection might present.
        val proofHex = ManualPairingProof.computeProofHex(normalizedCode, probedCert.spkiSha256Bytes)

        // Both "host:port" and the bare host are allowed, because requests target displayTarget
        // while the host alone may be what the factory checks.
        val client = clientFactory(
            probedCert.spkiSha256Base64,
            setOf(displayTarget, probedCert.host),
            false
        )

        val request = PairStartRequestDto(
            pairingSecret = normalizedCode,
            deviceId = deviceId,
            deviceName = deviceName,
            clientVerification = proofHex
        )

        val startResult = pairingClient.startPairing(displayTarget, client, request)
        startResult.exceptionOrNull()?.let { error ->
            _state.value = PairingState.Failed(error.message ?: "Código incorreto ou pareamento recusado.", "manual_pair_start_failed")
            return@withContext
        }
        val startResponse = startResult.getOrThrow()

        // The stored record gets a generated name and only the probed address as its endpoint
        // list.
        pollApproval(
            endpoint = displayTarget,
            client = client,
            requestId = startResponse.requestId,
            deviceId = deviceId,
            desktopName = "Computador em $displayTarget",
            spkiPinBase64 = probedCert.spkiSha256Base64,
            endpoints = listOf(displayTarget)
        )
    }

    // Polls the complete endpoint until a terminal answer, five consecutive transient errors, or
    // maxPollAttempts is reached. Each outcome ends in either Paired or Failed.
    private suspend fun pollApproval(
        endpoint: String,
        client: okhttp3.OkHttpClient,
        requestId: String,
        deviceId: String,
        desktopName: String,
        spkiPinBase64: String,
        endpoints: List<String>
    ) {
        val completeReq = PairCompleteRequestDto(
            requestId = requestId,
            deviceId = deviceId
        )

        // Every poll counts toward attempts, including transient failures; with the defaults that
        // is 150 polls of at least 2000 ms each.
        var attempts = 0
        var currentDelay = pollDelayMs
        var consecutiveTransientFailures = 0

        // If the loop runs out without a terminal answer, state falls through to the timeout
        // failure below.
        while (attempts < maxPollAttempts) {
            attempts++
            _state.value = PairingState.AwaitingApproval(desktopName, requestId, attempts)

            // The same requestId and deviceId are sent on every poll.
            val completeResult = pairingClient.completePairing(endpoint, client, completeReq)

            when (completeResult) {
                is PairPollResult.Approved -> {
                    // 1. Save token to the credential store first
                    credentialStore.saveToken(completeResult.desktopId, completeResult.bearerToken)

                    // 2. Save persistent PairedDesktop object
                    val paired = PairedDesktop(
                        desktopId = completeResult.desktopId,
                        name = desktopName,
                        spkiSha256Base64 = spkiPinBase64,
                        endpoints = endpoints,
                        pairedAtUtc = System.currentTimeMillis(),
                        lastSeenAtUtc = System.currentTimeMillis()
                    )
                    // The token is saved before this record and the state turns Paired only after
                    // both, so an observer seeing Paired can find both.
                    pairedDesktopRepository.savePairedDesktop(paired)

                    _state.value = PairingState.Paired(completeResult.desktopId, desktopName)
                    return
                }
                is PairPollResult.PendingApproval -> {
                    // wait the base delay and reset the transient failure count
                    consecutiveTransientFailures = 0
                    // A pending reply resets the backoff as well as the failure count, so earlier
                    // network trouble does not lengthen later waits.
                    currentDelay = pollDelayMs
                    delay(currentDelay)
                }
                is PairPollResult.TransientNetworkError -> {
                    // Only consecutive failures count, since any pending reply sets this back to
                    // zero.
                    consecutiveTransientFailures++
                    if (consecutiveTransientFailures >= 5) {
                        _state.value = PairingState.Failed(
                            "Instabilidade na rede durante aprovação do pareamento: ${completeResult.message}",
                            "transient_network_exhausted"
                        )
                        return
                    }
                    // wait with exponential backoff (max 8s)
                    delay(currentDelay)
                    // With the defaults, the waits after failures one to four are 2000, 4000, 8000
                    // and 8000 ms; the fifth failure returns before sleeping.
                    currentDelay = (currentDelay * 2).coerceAtMost(8000L)
                }
                is PairPollResult.Rejected -> {
                    _state.value = PairingState.Failed("O pareamento foi recusado no computador.", "pairing_rejected")
                    return
                }
                is PairPollResult.Expired -> {
                    _state.value = PairingState.Failed("A solicitação de pareamento expirou.", "pairing_expired")
                    return
                }
                is PairPollResult.Error -> {
                    // The server's own message and code are passed through unchanged.
                    _state.value = PairingState.Failed(completeResult.message, completeResult.code)
                    return
                }
            }
        }

        // Timed out after max attempts
        _state.value = PairingState.Failed("Tempo limite aguardando aprovação no computador.", "timeout")
    }
}
