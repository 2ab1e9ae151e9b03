/*
 * Builds the services the app's features use from Android platform objects, a Room database and
 * MediaStore. It hands them out as four feature dependency bundles plus the Desktop Connect
 * services. Most members are lazy, so touching one bundle builds only the chain beneath it, and
 * each is built at most once per container, so every consumer gets the same instance. Several
 * instances feed more than one bundle: the media repository, name index, execution use case,
 * operation history, write-result launcher, deleter and credential store. No call order is
 * required, and the first access that reaches the database creates it.
 */
package com.velmevio.mobile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.MediaStore

import androidx.core.content.ContextCompat

import com.velmevio.mobile.connect.ConnectDependencies
import com.velmevio.mobile.connect.deeplink.PendingPairingLink
import com.velmevio.mobile.connect.discovery.DesktopDiscovery
import com.velmevio.mobile.connect.discovery.NsdDesktopDiscovery
import com.velmevio.mobile.connect.network.ConnectPairingClient
import com.velmevio.mobile.connect.network.ConnectSessionClient
import com.velmevio.mobile.connect.pairing.ConnectPairingManager
import com.velmevio.mobile.connect.persistence.PairedDesktopRepository
import com.velmevio.mobile.connect.persistence.RoomPairedDesktopRepository
import com.velmevio.mobile.connect.security.ConnectCredentialStore
import com.velmevio.mobile.connect.security.KeystoreSecretStore
import com.velmevio.mobile.connect.transfer.TransferCoordinator
import com.velmevio.mobile.data.db.AppDatabase
import com.velmevio.mobile.data.db.RoomOperationHistory
import com.velmevio.mobile.data.db.RoomOrientationStore
import com.velmevio.mobile.data.history.RoomOrganizedMediaSource
import com.velmevio.mobile.data.location.AndroidGeoMetadataReader
import com.velmevio.mobile.data.location.AndroidReverseGeocoder
import com.velmevio.mobile.data.location.MediaLocationDetailResolver
import com.velmevio.mobile.data.location.RoomMediaLocationSource
import com.velmevio.mobile.data.location.SharedPreferencesLocationConsentStore
import com.velmevio.mobile.data.media.AndroidVideoMetadataExtractor
import com.velmevio.mobile.data.media.ContentResolverTrashedMediaSource
import com.velmevio.mobile.data.media.ExifOrientationReader
import com.velmevio.mobile.data.media.LoaderOrientationLoading
import com.velmevio.mobile.data.media.LoaderOrientationProvider
import com.velmevio.mobile.data.media.MediaStoreRepository
import com.velmevio.mobile.data.media.MediaStoreSource
import com.velmevio.mobile.data.media.OrientationLoader
import com.velmevio.mobile.data.organize.ActivityDeleteRequestPort
import com.velmevio.mobile.data.organize.ActivityResultWriteLauncher
import com.velmevio.mobile.data.organize.ActivityTrashRequestPort
import com.velmevio.mobile.data.organize.ActivityWriteRequestPort
import com.velmevio.mobile.data.organize.ContentResolverGateway
import com.velmevio.mobile.data.organize.ContentResolverTrashStateReader
import com.velmevio.mobile.data.organize.MediaStoreDeleter
import com.velmevio.mobile.data.organize.MediaStoreFileMover
import com.velmevio.mobile.data.organize.MediaStoreNameIndex
import com.velmevio.mobile.data.organize.MediaStoreTrasher
import com.velmevio.mobile.data.organize.MediaStoreWriteAuthorizer
import com.velmevio.mobile.data.permissions.AndroidMediaPermissions
import com.velmevio.mobile.data.permissions.PermissionMediaAccessSource
import com.velmevio.mobile.data.profiles.RoomProfileRepository
import com.velmevio.mobile.domain.organize.BuildManualPlanUseCase
import com.velmevio.mobile.domain.organize.EpochClock
import com.velmevio.mobile.domain.organize.ExecuteOrganizationUseCase
import com.velmevio.mobile.domain.organize.IdGenerator
import com.velmevio.mobile.domain.organize.ReconcileUseCase
import com.velmevio.mobile.domain.profiles.BuildProfilePlanUseCase
import com.velmevio.mobile.ui.gallery.GalleryDependencies
import com.velmevio.mobile.ui.organize.OrganizeDependencies
import com.velmevio.mobile.ui.profiles.ProfileDependencies

import java.util.UUID

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Composition root. Single place that wires concrete
 * implementations into the domain boundaries. Services are constructed lazily so
 * only what a feature needs is instantiated.
 */
class AppContainer(context: Context) {
    /**
     * Keeps only the application context, so the long-lived services built here don't retain
     * whatever Activity or other context was passed in.
     */
    private val appContext = context.applicationContext

    /**
     * One IO dispatcher is handed to the repositories, readers and gateways below, so their
     * blocking work runs on the same pool.
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /** Dispatcher for orientation decode work, the loader's default. */
    private val orientationDispatcher: CoroutineDispatcher by lazy {
        OrientationLoader.defaultDispatcher()
    }

    /**
     * Created on first use by any lazy member that touches it; after that, every DAO below comes
     * from this one database.
     */
    private val database by lazy { AppDatabase.create(appContext) }
    /**
     * The same store instance goes to the orientation loader and to both orientation adapters in
     * the profile and gallery bundles.
     */
    private val orientationStore by lazy { RoomOrientationStore(database.orientationDao()) }

    // --- Media access (MediaStore Discovery) ---
    private val mediaPermissions by lazy { AndroidMediaPermissions(appContext) }

    private val mediaStoreSource by lazy {
        // Volume names are passed as a function, so the source reads the current external volumes
        // whenever it invokes it, rather than a list fixed when the container is built.
        MediaStoreSource(
            resolver = appContext.contentResolver,
            volumeNames = { MediaStore.getExternalVolumeNames(appContext) },
            ioDispatcher = ioDispatcher,
        )
    }

    /**
     * One repository is shared by the profile, gallery, organize and connect bundles and by the
     * transfer coordinator.
     */
    private val mediaRepository by lazy { MediaStoreRepository(mediaStoreSource, ioDispatcher) }

    // --- Library Orientation (read-only) ---
    private val exifReader by lazy { ExifOrientationReader(appContext, ioDispatcher = orientationDispatcher) }
    /**
     * Reads orientation through the EXIF reader and the Room store, and runs on the orientation
     * dispatcher rather than the IO one.
     */
    private val orientationLoader by lazy {
        OrientationLoader(exifReader, orientationStore, orientationDispatcher)
    }

    // --- Shared persistence + write layer ---
    private val operationHistory by lazy { RoomOperationHistory(database) }
    /**
     * The name index and the file mover both go through this one gateway.
     */
    private val mediaStoreGateway by lazy { ContentResolverGateway(appContext.contentResolver, ioDispatcher) }
    /**
     * Public so the UI side can feed activity results into it; the write, trash and delete request
     * ports below all hold this same launcher.
     */
    val writeResults: ActivityResultWriteLauncher by lazy { ActivityResultWriteLauncher() }
    /**
     * Wraps an activity-based write request port tied to writeResults, so write authorization is
     * routed through the same launcher as trash and delete requests.
     */
    private val writeAuthorizer by lazy {
        MediaStoreWriteAuthorizer(
            ActivityWriteRequestPort(appContext.contentResolver, writeResults),
        )
    }

    // --- Auto Organize Profiles ---
    private val clock = EpochClock { System.currentTimeMillis() }
    /**
     * Each call yields a fresh random UUID string; both the profile plan builder and the manual
     * plan builder take this generator.
     */
    private val ids = IdGenerator { UUID.randomUUID().toString() }
    /**
     * A single name index feeds manual planning, profile planning and execution.
     */
    private val nameIndex by lazy { MediaStoreNameIndex(mediaStoreGateway) }

    /**
     * Built once and placed in both the profile and organize bundles, so both screens execute
     * plans through the same instance with the same history, authorizer and clock.
     */
    private val executeUseCase by lazy {
        ExecuteOrganizationUseCase(
            repository = mediaRepository,
            nameIndex = nameIndex,
            mover = MediaStoreFileMover(mediaStoreGateway),
            authorizer = writeAuthorizer,
            history = operationHistory,
            clock = clock,
            ioDispatcher = ioDispatcher,
        )
    }

    private val profileRepository by lazy {
        // Given the clock as a function returning epoch milliseconds rather than the clock object
        // itself.
        RoomProfileRepository(database) { clock.nowMs() }
    }

    /**
     * First access builds the profile planner together with the repository, orientation loader,
     * orientation store and name index it reads.
     */
    val profileDependencies: ProfileDependencies by lazy {
        ProfileDependencies(
            profiles = profileRepository,
            buildPlan = BuildProfilePlanUseCase(
                repository = mediaRepository,
                orientations = LoaderOrientationProvider(orientationLoader, orientationStore),
                nameIndex = nameIndex,
                clock = clock,
                ids = ids,
            ),
            execute = executeUseCase,
            repository = mediaRepository,
        )
    }

    // --- Gallery Organize screen ---
    private val locationConsent by lazy { SharedPreferencesLocationConsentStore(appContext) }
    /**
     * The lambda checks the media location permission each time the reader calls it, so a later
     * grant or revocation is seen without rebuilding the reader. The reader is shared by the
     * detail resolver and the location source.
     */
    private val geoMetadataReader by lazy {
        AndroidGeoMetadataReader(
            context = appContext,
            accessGranted = {
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_MEDIA_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
            },
            ioDispatcher = ioDispatcher,
        )
    }
    private val reverseGeocoder by lazy { AndroidReverseGeocoder(appContext, ioDispatcher) }
    private val videoExtractor by lazy { AndroidVideoMetadataExtractor(appContext, ioDispatcher) }
    /**
     * Combines the geo reader, geocoder and consent store; the same three instances back
     * mediaLocationSource below.
     */
    private val locationDetailResolver by lazy {
        MediaLocationDetailResolver(geoMetadataReader, reverseGeocoder, locationConsent)
    }

    /**
     * Persists locations through its DAO, using the shared reader, geocoder and consent store.
     */
    private val mediaLocationSource by lazy {
        RoomMediaLocationSource(
            dao = database.mediaLocationDao(),
            reader = geoMetadataReader,
            geocoder = reverseGeocoder,
            consent = locationConsent,
        )
    }
    /**
     * Trash requests use the shared launcher; the trash state reader made here is a separate
     * instance from the one given to the deleter.
     */
    private val mediaTrasher by lazy {
        MediaStoreTrasher(
            ActivityTrashRequestPort(appContext.contentResolver, writeResults),
            ContentResolverTrashStateReader(appContext.contentResolver, ioDispatcher),
        )
    }
    /**
     * Built once and placed in both the gallery and connect bundles.
     */
    private val mediaDeleter by lazy {
        MediaStoreDeleter(
            ActivityDeleteRequestPort(appContext.contentResolver, writeResults),
            ContentResolverTrashStateReader(appContext.contentResolver, ioDispatcher),
        )
    }
    /**
     * First access builds the whole gallery chain; the organized-media and trashed-media sources
     * are created here and exist only inside this bundle.
     */
    val galleryDependencies: GalleryDependencies by lazy {
        GalleryDependencies(
            repository = mediaRepository,
            orientations = LoaderOrientationLoading(orientationLoader, orientationStore),
            orientationStore = orientationStore,
            organized = RoomOrganizedMediaSource(database.operationDao()),
            access = PermissionMediaAccessSource(mediaPermissions),
            locations = mediaLocationSource,
            locationConsent = locationConsent,
            trasher = mediaTrasher,
            trashedMedia = ContentResolverTrashedMediaSource(appContext.contentResolver, ioDispatcher),
            deleter = mediaDeleter,
            videoExtractor = videoExtractor,
            locationDetailResolver = locationDetailResolver,
        )
    }

    /**
     * Reconcile receives the same operationHistory and repository as executeUseCase, and the
     * bundle also exposes that history directly.
     */
    val organizeDependencies: OrganizeDependencies by lazy {
        OrganizeDependencies(
            buildPlan = BuildManualPlanUseCase(nameIndex, clock, ids),
            execute = executeUseCase,
            reconcile = ReconcileUseCase(mediaRepository, operationHistory, clock, ioDispatcher),
            history = operationHistory,
            repository = mediaRepository,
        )
    }

    // --- Desktop Connect ---
    val connectCredentialStore: ConnectCredentialStore by lazy { KeystoreSecretStore(appContext) }

    /**
     * Pairs the Room connect DAO with the keystore-backed store, which is the same credential
     * instance that pairing and transfer use.
     */
    val pairedDesktopRepository: PairedDesktopRepository by lazy {
        RoomPairedDesktopRepository(database.connectDao(), connectCredentialStore)
    }

    /**
     * Discovery is built with the application context rather than a screen's context.
     */
    val desktopDiscovery: DesktopDiscovery by lazy { NsdDesktopDiscovery(appContext) }

    /**
     * Held by the pairing manager; connectDependencies reaches it only through that manager.
     */
    val pairingClient: ConnectPairingClient by lazy { ConnectPairingClient() }

    /** In-memory holder for a pending pairing link. */
    val pendingPairingLink: PendingPairingLink = PendingPairingLink()

    /**
     * Uses the same repository and credential store that the transfer coordinator and the connect
     * bundle use.
     */
    val pairingManager: ConnectPairingManager by lazy {
        ConnectPairingManager(pairingClient, pairedDesktopRepository, connectCredentialStore)
    }

    /**
     * One session client is given both to the transfer coordinator and to the connect bundle.
     */
    val connectSessionClient: ConnectSessionClient by lazy { ConnectSessionClient() }

    /** Transfers media to a paired desktop. */
    val transferCoordinator: TransferCoordinator by lazy {
        // Reads media through the shared content resolver and repository, and takes the connect
        // DAO and the shared credential store.
        TransferCoordinator(
            contentResolver = appContext.contentResolver,
            mediaRepository = mediaRepository,
            sessionClient = connectSessionClient,
            connectDao = database.connectDao(),
            credentialStore = connectCredentialStore,
        )
    }

    /**
     * First access forces construction of discovery, pairing and transfer, and with them the
     * database and keystore store; the deleter here is the same instance the gallery uses.
     */
    val connectDependencies: ConnectDependencies by lazy {
        ConnectDependencies(
            pairedDesktopRepository = pairedDesktopRepository,
            desktopDiscovery = desktopDiscovery,
            pairingManager = pairingManager,
            transferCoordinator = transferCoordinator,
            sessionClient = connectSessionClient,
            connectDao = database.connectDao(),
            deleter = mediaDeleter,
            repository = mediaRepository,
        )
    }
}
