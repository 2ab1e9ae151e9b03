package com.velmevio.mobile.data.media

import com.velmevio.mobile.domain.media.MediaItem
import com.velmevio.mobile.domain.media.MediaRef
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Orquestrador da carga: lê as orientações da biblioteca de mídia em **lotes**
 * paralelos controlados e grava cada lote no [store] assim que fica pronto — o que
 * implementa, ao mesmo tempo, a gravação incremental/retomável (o "checkpoint" é o
 * próprio lote persistido; interromper a coleta do [Flow] para e o que já foi salvo
 * continua no banco).
 *
 * Paralelismo controlado: no máximo [batchSize] leituras em paralelo E o leitor é
 * despachado num [CoroutineDispatcher] com paralelismo limitado.
 *
 * Sequenciamento: itens já cacheados são pulados (vêm prontos); itens de
 * [priority] vão primeiro.
 */
class OrientationLoader(
    private val reader: OrientationMetadataReader,
    private val store: OrientationReadingStore,
    private val dispatcher: CoroutineDispatcher = defaultDispatcher(),
    private val batchSize: Int = DEFAULT_BATCH_SIZE,
) {

    init {
        // `chunked` also rejects non-positive sizes, but this check fails at construction instead
        // of at collection.
        require(batchSize > 0) { "batchSize deve ser positivo" }
    }

    /**
     * Carrega as orientações de [items], emitindo o progresso a cada lote concluído.
     * Retorna os lotes como um [Flow]: a coleta dentro do `collect` do chamador roda
     * cada lote paralelo e o persiste antes do próximo arrancar.
     *
     * @param priority `MediaRef`s lidos primeiro.
     */
    fun load(
        items: List<MediaItem>,
        priority: Collection<MediaRef> = emptyList(),
    ): Flow<LoadProgress> = loadBatches(items, priority).map { it.progress }

    /**
     * Variante que também repassa o [OrientationReading] resolvido de cada item.
     * Emite um primeiro [LoadBatch] "zerado" com o total antes da primeira leitura
     * terminar.
     */
    fun loadBatches(
        items: List<MediaItem>,
        priority: Collection<MediaRef> = emptyList(),
    ): Flow<LoadBatch> = flow {
        val prioritySet: HashSet<MediaRef> = priority.toHashSet()
        // Dedupa por ref antes do sort/chunk.
        val seen = HashSet<MediaRef>()
        // `seen.add` keeps only the first item for each ref, so total counts unique refs.
        val ordered = items
            .filter { seen.add(it.ref) }
            // Prioritários primeiro; `sortedBy` é estável, a ordem relativa se mantém.
            .sortedBy { if (it.ref in prioritySet) 0 else 1 }
        val total = ordered.size
        var processed = 0
        var failed = 0
        // Lets the collector show the total before any read finishes.
        emit(LoadBatch(LoadProgress(processed, total, failed), saved = emptyList()))

        for (batch in ordered.chunked(batchSize)) {
            // Checked between batches, so a stopped collection never starts another batch of
            // reads.
            currentCoroutineContext().ensureActive()
            // Pula os que já estão cacheados — não remede o que já vale.
            val cachedRefs = store.cachedBatch(batch).keys
            val toRead = batch.filterNot { it.ref in cachedRefs }
            val results = coroutineScope {
                // `awaitAll` cobre todas antes do próximo lote, mantendo o teto de
                // paralelismo do `dispatcher`.
                toRead.map { item -> async(dispatcher) { readOne(item) } }.awaitAll()
            }
            // ← o lote fica pronto: persiste JÁ e emite o progresso (retomável).
            val reads = results.filterIsInstance<ReadOutcome.Read>()
            // Shadows the `items` parameter and holds only fresh reads; cached items are counted
            // but never emitted.
            val items = reads.map { it.item to it.reading }
            val failedItems = results.filterIsInstance<ReadOutcome.Failed>().map { it.item.ref }
            // Skips the store when every item was cached or failed.
            if (items.isNotEmpty()) store.saveReadings(items)
            // Counts the whole batch, including cached and failed items, so processed always
            // reaches total. For example, a batch of 50 with 10 cached and 2 failed adds 50 here
            // and 2 to failed, and emits 38 readings.
            processed += batch.size
            failed += failedItems.size
            emit(LoadBatch(LoadProgress(processed, total, failed), items, failedItems))
        }
    }

    private sealed interface ReadOutcome {
        class Read(val item: MediaItem, val reading: OrientationReading) : ReadOutcome
        class Failed(val item: MediaItem) : ReadOutcome
    }

    /**
     * Lê o metadado de um item isoladamente: devolve o [ReadOutcome.Read] com o
     * metadado completo, ou [ReadOutcome.Failed] se a leitura falhar.
     */
    private suspend fun readOne(item: MediaItem): ReadOutcome {
        return try {
            ReadOutcome.Read(item, reader.readDetailed(item))
        } catch (ce: CancellationException) {
            // Cancellation must propagate: without this rethrow, the generic catch below would
            // turn a cancelled read into a Failed outcome and the batch would carry on.
            throw ce
        } catch (e: Exception) {
            // Marca a falha **sem gravar** — o item continua elegível para uma nova
            // tentativa depois.
            ReadOutcome.Failed(item)
        }
    }

    companion object {
        /** Paralelismo 2 sobre [Dispatchers.IO]. */
        fun defaultDispatcher(): CoroutineDispatcher = Dispatchers.IO.limitedParallelism(2)

        /**
         * With the default dispatcher, the 50 reads of a batch run at most 2 at a time.
         */
        internal const val DEFAULT_BATCH_SIZE = 50
    }
}
